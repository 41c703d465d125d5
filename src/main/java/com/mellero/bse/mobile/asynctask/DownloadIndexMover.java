/*
 * Fetches index-mover data off the main thread and hands it to the screen. doInBackground calls
 * Fetch.getIndexMovers and turns any exception into null. onPostExecute then runs on the UI
 * thread, stores the trimmed text in the DataModel singleton and tells the IndexAdapterListener to
 * build its pager.
 */
package com.mellero.bse.mobile.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.interfaces.IndexAdapterListener;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Utilities;

public class DownloadIndexMover extends AsyncTask<Void, Void, String> {
    private IndexAdapterListener iListener;

    public DownloadIndexMover(Context context, Activity activity, IndexAdapterListener iListener){
        this.iListener = iListener;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(Void... params) {
        return getIndexMoverData();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A null result, from a failed fetch or a null reply, leaves DataModel untouched, and the
        // listener is never called.
        if (result != null){
            try {
                // The data is stored before the listener call so it is already in place when the
                // pager is set up. An exception from either step, including a null listener, is
                // logged and swallowed.
                DataModel.getInstance().setStrIndexData(result.trim());
                iListener.initPagerForIndexMovers();
            }catch (Exception e){
                Log.e(App.TAG, "Error(DownloadIndexMover):" + Utilities.printErrorStack(e));
            }
        }
    }

    private String getIndexMoverData(){
        String result = null;

        try {
            result = new Fetch().getIndexMovers();
        }catch (Exception e){
            Log.e(App.TAG, "Error(DownloadIndexMover):"+Utilities.printErrorStack(e));
            result = null;
        }
        return result;
    }


}
