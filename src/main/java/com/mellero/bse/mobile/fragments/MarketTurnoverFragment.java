/*
 * Shows market turnover rows followed by a note line, downloading the data once when the view is
 * created. DownloadMarketTurnover fetches a single string through Fetch off the UI thread, cuts
 * anything from "<!" onward, and hands the result to showgetMarketTurnoverList. That method splits
 * the part up to the last '#' into rows for MarketTurnoverAdapter and shows the text after that
 * '#' in lbl_note_mktturnovr1. The note label starts hidden and becomes visible only when rows are
 * shown. settextsizes scales the header texts and fixes the column header widths from Sizes.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.MarketTurnoverAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Show Market Turnover Data into Fragments.
 */

public class MarketTurnoverFragment extends Fragment {
    private HomeActivity actHome;
    /**
     * Assigned in onCreateView before the download starts; showgetMarketTurnoverList sets its
     * layout manager, adapter and visibility.
     */
    private RecyclerView recyclerview;
    private View rootView = null;
    private Context context;
    /**
     * Visible from onCreateView until the list is shown or DownloadMarketTurnover.onPostExecute
     * hides it.
     */
    private ProgressBar mProgressBar = null;
    private TextView lbldatetime;
    /**
     * Holds the note taken from the text after the last '#'; it stays hidden unless rows are
     * displayed.
     */
    private TextView lbl_note_mktturnovr1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_market_turnover, container, false);
        // A failure in any step is logged and skips the remaining setup, but the inflated view is
        // still returned.
        try{
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();
            mProgressBar = (ProgressBar)rootView.findViewById(R.id.myprogressbar);
            lbldatetime = (TextView)rootView.findViewById(R.id.lbldatetime);
            lbl_note_mktturnovr1 = (TextView)rootView.findViewById(R.id.lbl_note_mktturnovr1);
            // Hidden up front so no note shows while loading or when the empty-data branch is
            // taken.
            lbl_note_mktturnovr1.setVisibility(View.GONE);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            mProgressBar.setVisibility(View.VISIBLE);
            App.sendFirebaseAnalytics("Market Turnover");

            settextsizes(rootView);

            DownloadMarketTurnover obj = new DownloadMarketTurnover(true);
            // This is the only download the fragment starts; with no refresh gesture, the list is
            // loaded once per created view.
            obj.execute("");

        }
        catch(Exception ex){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Log.e(App.TAG, "Error(MarketTurnoverFragment):" + Utilities.printErrorStack(ex));
        }
        return rootView;
    }

    /**
     * Scales the header and date texts from Sizes.textDataSize and sets six column header widths
     * from Sizes.dataSize. Segment, short-turnover and premium get dataSize, open interest gets
     * dataSize minus 20, and volume and contracts get dataSize plus 20; with dataSize 100 that is
     * 100, 80 and 120. A missing view throws, is logged, and leaves the later widths unchanged.
     */
    private void settextsizes(View v){
        try{
            TextView lblcurrheader = (TextView)v.findViewById(R.id.imtitle_mktturnovr);
            lblcurrheader.setTextSize(Sizes.textDataSize - 1);
            TextView lbldatetime = (TextView)v.findViewById(R.id.lbldatetime);
            lbldatetime.setTextSize(Sizes.textDataSize - 3);

            TextView lbltitleheaderseg = (TextView)v.findViewById(R.id.titleheadersegment);
            TextView lbltitleheadervol = (TextView)v.findViewById(R.id.titleheadervolume);
            TextView lbltitleheadercon = (TextView)v.findViewById(R.id.titleheadercontracts);
            TextView lbltitleheaderoi = (TextView)v.findViewById(R.id.titleheaderoi);
            TextView lbltitleheadershorttrn = (TextView)v.findViewById(R.id.titleheadershorttrn);
            TextView lbltitleheaderprem = (TextView)v.findViewById(R.id.titleheaderprem);

            // Each header's params are fetched, changed and set back, so the view picks up the new
            // width.
            ViewGroup.LayoutParams params = lbltitleheaderseg.getLayoutParams();
            params.width = Sizes.dataSize;
            lbltitleheaderseg.setLayoutParams(params);

            params = lbltitleheaderoi.getLayoutParams();
            params.width = Sizes.dataSize - 20;
            lbltitleheaderoi.setLayoutParams(params);

            params = lbltitleheadervol.getLayoutParams();
            params.width = Sizes.dataSize + 20;
            lbltitleheadervol.setLayoutParams(params);

            params = lbltitleheadercon.getLayoutParams();
            params.width = Sizes.dataSize + 20;
            lbltitleheadercon.setLayoutParams(params);

            params = lbltitleheadershorttrn.getLayoutParams();
            params.width = Sizes.dataSize;
            lbltitleheadershorttrn.setLayoutParams(params);

            params = lbltitleheaderprem.getLayoutParams();
            params.width = Sizes.dataSize;
            lbltitleheaderprem.setLayoutParams(params);

        }
        catch(Exception ex){
            Log.e(App.TAG, "Error(MarketTurnoverFragment.settextsizes):" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onDestroy(){
        try{
            // An exception from super.onDestroy is logged instead of propagated.
            super.onDestroy();
        } catch(Exception ex){
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    private String getMarketDateData()
    {
        Fetch fetch = new Fetch();
        String data = fetch.getMarketTurnoverDate();
        return data;
    }

    private void fillDate(String strDateVal)
    {
        if(strDateVal == null) return;
        try
        {
            String separator = "\\@";
            String arr[] = strDateVal.split(separator);
            if(arr.length>1)
            {
                String strdateval = arr[0];
                String strtimeval = arr[1];
                lbldatetime.setText(strdateval + " | " + strtimeval);
            }
        }
        catch(Exception e)
        {
            Log.e(App.TAG, "Error(MarketTurnoverFragment.fillDate):" + Utilities.printErrorStack(e));
        }
    }

    private class DownloadCurrDateTime extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String strDateTime = getMarketDateData();
            return strDateTime;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                String strDate = result.split("\\#")[0].toString();
                fillDate(strDate);
            } catch (Exception ex) {
                Log.e(App.TAG,"Error(MarketTurnoverFragment.onPostExecute):"+Utilities.printErrorStack(ex));
            }
        }
    }

    /**
     * Expects rows separated by '#', then the note after the last '#', then one trailing character
     * that is always dropped. Example: "r1#r2#Note@z!" gives tempSearchData "r1#r2#Note@z",
     * resultData "r1#r2#", rows r1 and r2, and note label "Note". An empty input makes the first
     * substring throw, which is logged and leaves the list without an adapter.
     */
    private void showgetMarketTurnoverList(String strfileArr) {
        try {
            String tempSearchData = strfileArr.substring(0, strfileArr.length() - 1);
            Log.d(App.TAG, "Data :-" + tempSearchData);
            // Keeps everything up to and including the last '#'; with no '#', lastIndexOf is -1
            // and resultData is empty.
            String resultData = tempSearchData.substring(0, tempSearchData.lastIndexOf("#") + 1);
            Log.d(App.TAG, "resultData :-" + resultData);

            // split drops trailing empty strings, so "r1#r2#" gives two rows and an empty
            // resultData gives one empty row. Only a resultData made of nothing but '#'
            // characters, as from input "#x", gives an empty array and reaches the NoAdapter
            // branch.
            String arr[] = resultData.split("\\#");

            if (arr != null && arr.length != 0) {

                /* Showing the Loaded List View */
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                RecyclerView.Adapter adapter = new MarketTurnoverAdapter(getActivity(), arr);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                // The part after the last '#' carries the note text
                String strNoteData = tempSearchData.substring(tempSearchData.lastIndexOf("#") + 1, tempSearchData.length());
                String separator = "\\@";
                // The -1 limit keeps empty fields, so the array always has at least one element.
                // Index 0 is the text before the first '@', or the whole note when there is no
                // '@'.
                String strNoteArray[] = strNoteData.split(separator, -1);
                Log.d(App.TAG, "strNoteData :-" + strNoteArray[0]);

                lbl_note_mktturnovr1.setVisibility(View.VISIBLE);
                lbl_note_mktturnovr1.setText(strNoteArray[0]);

            } else {
                System.out.println("No MarketTurnover Data arrived");
                // The note label stays hidden on this path, and the progress bar is hidden
                // afterwards by the caller.
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                RecyclerView.Adapter adapter = new NoAdapter();
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG,"Error(showgetMarketTurnoverList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Blocking fetch called only from DownloadMarketTurnover.doInBackground.
     */
    private String getMarketTurnover(){
        Fetch fetch = new Fetch();
        String data = fetch.getMarketTurnover();
        return data;
    }


    /**
     * Loads the turnover string on a background thread and renders it on the UI thread in
     * onPostExecute.
     */
    private class DownloadMarketTurnover extends AsyncTask<String, Void, String> {
        public  DownloadMarketTurnover(boolean showProgressBar) {}
        @Override
        protected String doInBackground(String... urls) {
            String strfileArry = getMarketTurnover();
            return strfileArry;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if(result!=null){
                    // Anything from the first "<!" onward is cut before parsing, so "r1#n@x!<!y"
                    // becomes "r1#n@x!".
                    int nairesult = result.indexOf("<!");
                    if(nairesult>=0)
                        result = result.substring(0, nairesult);
                    showgetMarketTurnoverList(result);
                }
                else{
                    System.out.println("No Data Arrived");
                }
                // Runs on every path that does not throw, including a null result, which leaves
                // the list empty.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(App.TAG,"Error(DownloadMarketStatistics.DownloadGainers2):"+ex.toString());
            }
        }
    }
}
