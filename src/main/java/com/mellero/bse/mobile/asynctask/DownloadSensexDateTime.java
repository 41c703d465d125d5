/*
 * Downloads the Sensex record in the background and writes its date/time and a localized
 * market-status label into the given TextView. doInBackground ignores its arguments and calls
 * Fetch.getSensex. onPostExecute then passes the text to fillSensex on the UI thread, where a
 * status code picks one of three string resources.
 */
package com.mellero.bse.mobile.asynctask;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Utilities;

public class DownloadSensexDateTime extends AsyncTask<String, Void, String> {

    private final Resources resources;
    private final TextView lbldatetime;

    protected String doInBackground(String... params) {
        return getSensexData();
    }

    public DownloadSensexDateTime(Resources resourcestring,
                                  TextView id) {
        this.resources = resourcestring;
        this.lbldatetime = id;
    }

    protected void onPostExecute(String result) {
        try {
            fillSensex(result);
        } catch (Exception e) {
        }
    }

    private void fillSensex(String strData) {
        if (strData == null) return;

        try {
            // '@'-separated data: field 5 is the date/time, field 6 the market status code
            String[] stockInfo;

            String strdatetime = "";
            String strstatus = "";

            stockInfo = strData.split("@");
            // At least seven fields are needed because indices 5 and 6 are read. For example,
            // a@b@c@d@e@10:30@0 splits into 7 parts and shows 10:30 followed by the markets-open
            // string. String.split drops trailing empty fields, so a record whose status field is
            // empty yields only 6 parts and the label is not touched.
            if (stockInfo.length > 6) {
                strdatetime = stockInfo[5];
                strstatus = stockInfo[6];
                // Only the codes 2, 1 and 0 change the label; any other status leaves the previous
                // text showing.
                if (strstatus.equals("2")) {
                    strstatus = resources.getString(R.string.marketsclose);
                    lbldatetime.setText(strdatetime + " | " + strstatus);
                }
                else if (strstatus.equals("1")) {
                    strstatus = resources.getString(R.string.marketspreopen);
                    lbldatetime.setText(strdatetime + " | " + strstatus);
                }
                else if (strstatus.equals("0")) {
                    strstatus = resources.getString(R.string.marketsopen);
                    lbldatetime.setText(strdatetime + " | " + strstatus);
                }
            }

        } catch (Exception e) {
            Log.e(App.TAG, "Error(DownloadSensexDateTime.fillSensex):" + Utilities.printErrorStack(e));
        }
    }

    private String getSensexData() {
        Fetch data = new Fetch();
        return data.getSensex();
    }
}
