/*
 * Shows a list of market statistics rows and a date and time label, loading both off the UI thread
 * when the view is created. onCreateView starts two AsyncTasks. One fetches a '#'-separated string
 * through Fetch, trims it and hands the pieces to MarketStatisticsAdapter. The other fetches a
 * date string and writes it to lbldatetime as "date | time". A swipe-to-refresh gesture schedules
 * a fresh list download 2.5 seconds later through refreshHandler, and onDestroyView clears that
 * handler so a pending refresh cannot run against a destroyed view.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.MarketStatisticsAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Show Market Statistics Data into Fragments.
 */

public class MarketStasticsFragment extends Fragment {
    private HomeActivity actHome;
    /**
     * Assigned in onCreateView before any download task is constructed, because the task
     * constructor and onPostExecute both change its visibility.
     */
    private RecyclerView recyclerview;
    private View rootView = null;
    private LinearLayout myview = null;
    private Context context;
    /**
     * Shown when the view is created and hidden by DownloadMarketStatistics.onPostExecute; swipe
     * refreshes do not show it again.
     */
    private ProgressBar mProgressBar = null;
    private TextView lbldatetime;
    /**
     * Holds the delayed swipe-refresh runnables so onDestroyView can remove them together.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Passing null removes every pending runnable and message, so a refresh posted in the last
        // 2.5 seconds is dropped instead of starting a download for a view that no longer exists.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_market_statistics, container, false);
        // A failure in any step below is logged and skips the rest of the setup, but the inflated
        // view is still returned, so the screen appears without data or refresh handling.
        try{
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();
            mProgressBar = (ProgressBar)rootView.findViewById(R.id.myprogressbar);
            lbldatetime = (TextView)rootView.findViewById(R.id.lbldatetime);
            // Tints the spinner's indeterminate drawable with the accent colour; SRC_ATOP keeps
            // the drawable's shape and replaces only its colour.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            mProgressBar.setVisibility(View.VISIBLE);
            App.sendFirebaseAnalytics("Market Statistics");

            // Must run after lbldatetime is assigned above, since settextsizes resizes that field.
            settextsizes(rootView);

            DownloadMarketStatistics obj = new DownloadMarketStatistics(true); /* true hides the list until data arrives */
            obj.execute("");

            // Runs independently of the list download, so the date label and the list may fill in
            // either order.
            DownloadMKTStatisticsDateTime objDateTime = new DownloadMKTStatisticsDateTime();
            objDateTime.execute("");

            //Bind SwipeRefreshLayout
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);

            //Bind SwipeRefresh Listener
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The download starts 2500 ms after the swipe; the runnable passes false so
                    // the current rows stay visible while new data loads.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            DownloadMarketStatistics obj = new DownloadMarketStatistics(false);
                            obj.execute("");
                            // The refresh spinner stops as soon as the task is started, not when
                            // its data arrives.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });

        }
        catch(Exception ex){
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Log.e(App.TAG, "Error(MarketStasticsFragment):" + Utilities.printErrorStack(ex));
        }
        return rootView;
    }

    /**
     * Sets the title one unit and the date label three units below Sizes.textDataSize; with
     * textDataSize 14 they become 13 and 11. A missing title view throws, is logged, and leaves
     * the date label unsized.
     */
    private void settextsizes(View v){
        try{
            TextView titletext = (TextView)v.findViewById(R.id.imtitle);
            titletext.setTextSize(Sizes.textDataSize - 1);
            lbldatetime.setTextSize(Sizes.textDataSize - 3);
        }
        catch(Exception ex){
            Log.e(App.TAG, "Error(MarketStasticsFragment.settextsizes):" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onDestroy(){
        // An exception from super.onDestroy is logged here rather than passed on.
        try{
            super.onDestroy();
        } catch(Exception ex){
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    /**
     * Blocking fetch of the date string through Fetch.getMarketTurnoverDate; it is called only
     * from DownloadMKTStatisticsDateTime.doInBackground, off the UI thread.
     */
    private String getDeriDateData()
    {
        Fetch fetch = new Fetch();
        String data = fetch.getMarketTurnoverDate();
        return data;
    }

    /**
     * Expects the date and time joined by '@': "D@T" shows "D | T", "D@T@X" ignores X, and a
     * string with no '@' leaves the label as it was.
     */
    private void fillDate(String strDateVal)
    {
        if(strDateVal == null) return;
        try
        {
            String separator = "@";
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
            Log.e(App.TAG, "Error(MarketStatisticsFragment.fillDate):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Fetches the date string in the background, then passes its part before the first '#' to
     * fillDate; for example "D@T#rest" becomes "D@T".
     */
    private class DownloadMKTStatisticsDateTime extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String strDateTime = getDeriDateData();
            return strDateTime;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result makes split throw here, and the empty catch leaves the label
            // unchanged.
            try {
                String strDate = result.split("\\#")[0].toString();
                fillDate(strDate);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Splits the trimmed string on '#' into one entry per row, so "a#b#c" gives three rows. split
     * drops trailing empty strings, so "a#b#" gives two and an empty string gives one empty entry.
     * Only a string made entirely of '#', such as "##", yields an empty array and the NoAdapter
     * placeholder.
     */
    private void showgetMarketStatisticsList(String strfileArr) {
        try {
            String arr[] = strfileArr.split("\\#");
            if (arr != null && arr.length != 0) {
                    /* Showing the Loaded List View */
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                // The adapter receives the raw split pieces and is wrapped by
                // Animation.getAnimatedAdapter before being attached.
                RecyclerView.Adapter adapter = new MarketStatisticsAdapter(getActivity(), arr);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                RecyclerView.Adapter adapter = new NoAdapter();
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG,"Error(showgetMarketStatisticsList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Blocking fetch of the statistics string; it runs only inside
     * DownloadMarketStatistics.doInBackground.
     */
    private String getMarketStatistics(){
        Fetch fetch = new Fetch();
        String data = fetch.getMarketStatistics();
        return data;
    }


    /**
     * Downloads the statistics string on a background thread and renders it on the UI thread in
     * onPostExecute.
     */
    private class DownloadMarketStatistics extends AsyncTask<String, Void, String> {
        /**
         * The constructor runs on the caller's thread before execute; true hides the list so only
         * the progress bar shows during the first load.
         */
        public  DownloadMarketStatistics(boolean showProgressBar) {
            if (showProgressBar) {
                recyclerview.setVisibility(View.GONE);
            }
        }
        @Override
        protected String doInBackground(String... urls) {
            String strfileArry = getMarketStatistics();
            return strfileArry;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if(result!=null){
                    // Everything from the first "<!" onward is dropped before parsing, so "a#b<!x"
                    // becomes "a#b".
                    int nairesult = result.indexOf("<!");
                    if(nairesult>=0)
                        result = result.substring(0, nairesult);
                    showgetMarketStatisticsList(result);
                }
                else{
                    System.out.println("No Data Arrived");
                }
                // The progress bar is hidden on both paths; with a null result on the first load
                // the list stays hidden.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(App.TAG,"Error(DownloadMarketStatistics.DownloadGainers2):"+Utilities.printErrorStack(ex));
            }
        }
    }
}
