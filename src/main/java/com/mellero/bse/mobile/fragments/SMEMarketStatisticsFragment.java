/*
 * Shows the SME market statistics list, fetched as one "#"-separated string and split into rows.
 * onCreateView starts a DownloadSMEMarketStatistics task whose constructor hides the list, on the
 * first load only. A swipe-to-refresh waits 2.5 seconds, starts another task that keeps the
 * current list visible, and stops the refresh spinner right away. In the task, the background step
 * calls Fetch.getSMEStatistics. onPostExecute then trims the reply at "<!", hands it to
 * showgetSMEStatisticsDataList to build the adapter, and hides the progress bar. Pending delayed
 * refreshes are removed in onDestroyView.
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
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.adapter.SMEMarketStatisticsAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <h1>Statistics Fragment</h1>
 * This Fragment class whose objects are to display Statistics data.
 */
public class SMEMarketStatisticsFragment extends Fragment {

    private RecyclerView recyclerview;
    private Context context;
    private View rootView = null;
    private LinearLayout myview = null;
    private ProgressBar mProgressBar;
    private HomeActivity     actHome;
    /**
     * Bound to the looper of the thread constructing the fragment; it carries only the delayed
     * swipe refreshes.
     */
    private final Handler refreshHandler = new Handler();

    /**
     * This mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SMEMarketStatisticsFragment(){}

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback, so a refresh queued before the view was
        // destroyed never starts a task.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * This method will inflate the SME Market Statistics container and fetch its data from WS.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_sme_mktstats, container, false);
        try {

            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();

            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            // SRC_ATOP keeps the spinner's shape but paints it in colorAccent.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            mProgressBar.setVisibility(View.VISIBLE);

            settextsizes(rootView);

            // true hides the list until the reply is shown. The constructor runs on this main
            // thread, so it may touch the view.
            new DownloadSMEMarketStatistics(true).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout =
                    (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // The reload waits 2500 ms, and the spinner is then stopped without
                            // waiting for the download.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // false keeps the current rows visible while new data loads;
                                    // onPostExecute replaces the adapter when it arrives.
                                    new DownloadSMEMarketStatistics(false).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    });

        } catch (Exception e) {

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(SMEStatisticsFragment):" +  Utilities.printErrorStack(e));
        }

        return rootView;
    }

    private void settextsizes(View rootView) {
        try{
            // One variable is reused for both column headers, each one unit below the data size.
            TextView txtSymbol = (TextView) rootView.findViewById(R.id.title_ltp);
            txtSymbol.setTextSize(Sizes.textDataSize - 1);

            txtSymbol = (TextView) rootView.findViewById(R.id.title_trd_qty);
            txtSymbol.setTextSize(Sizes.textDataSize - 1);

        } catch(Exception e){
            Log.e(App.TAG, "Error(SMEStatisticsFragment.settextsizes):" +  Utilities.printErrorStack(e));
        }
    }
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch(Exception e){
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * This method will split the Statistics data into rows and show them in List.
     */
    private void showgetSMEStatisticsDataList(String str)  {
        try {

            // split takes a regular expression, so "#" is escaped. For example, "a#b" gives two
            // rows, an empty string gives one empty row, and "##" gives none, which shows the
            // placeholder.
            String strRow[] = str.split("\\#");
            if (strRow != null && strRow.length != 0) {

                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                // Each split string becomes one row passed to the adapter together with the host
                // activity.
                SMEMarketStatisticsAdapter mAdapter = new SMEMarketStatisticsAdapter(getActivity(), strRow);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(mAdapter)); // set the Animation Adapter
                recyclerview.setVisibility(View.VISIBLE);

            } else {

                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch(Exception e){

            Log.e(App.TAG, "Error(showgetSMEStatisticsDataList):" + Utilities.printErrorStack(e));
        }
    }
    /**
     * This method will return getSMEStatistics Data from Fetch Class.
     */
    private String getMarketStatisticsData()  {

        // Called from doInBackground, so this blocking request runs off the main thread.
        Fetch service = new Fetch();
        return service.getSMEStatistics();
    }

    /**
     * This AsyncTask class will load the statistic data in a List in Background Thread.
     */
    private class DownloadSMEMarketStatistics extends AsyncTask<String, Void, String> {

        /**
         * Runs on the caller's thread when the task is created, before execute.
         */
        public DownloadSMEMarketStatistics( boolean blnFlag) {
            if(blnFlag) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        protected void onPreExecute() {
        }

        protected String doInBackground(String... urls) {
            return getMarketStatisticsData();
        }

        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    int len = 0;
                    // Text from "<!" onward is dropped before splitting. A marker at index 0
                    // leaves no text, so nothing is kept.
                    len = result.indexOf("<!");
                    String data = "";
                    if(len >= 0) {
                        data = result.substring(0, len);
                    } else {
                        data = result;
                    }
                    showgetSMEStatisticsDataList(data);
                } else {
                    // A null reply leaves the current list as it was.
                    System.out.println("No Data Arrived");
                }
                // Hidden only after the list is built; an exception earlier in this block skips it
                // and the bar stays visible.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadSMEStatistics.DownloadGainers2):" +  Utilities.printErrorStack(e));
            }
        }
    }
}
