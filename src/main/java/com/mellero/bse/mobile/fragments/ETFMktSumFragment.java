/*
 * Shows the ETF market summary as a list. A background AsyncTask fetches a JSON array string
 * through Fetch, and on the main thread the rows go to an animated ETFSummaryAdapter, or to a
 * NoAdapter placeholder when the array is empty or cannot be parsed. A progress spinner covers
 * only the first load, and pull-to-refresh starts another download after a 2.5 second delay. The
 * recycler view, spinner and context fields are set in onCreateView before any task is created,
 * because the task uses them in its constructor and in onPostExecute.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.ETFSummaryAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;

/**
 *
 * parent : ETFFragment.java
 * Child : ETFMktSumFragment.java
 * adapter : ETFSummaryAdapter.java
 */
public class ETFMktSumFragment extends Fragment {

    private RecyclerView recyclerview;
    private ProgressBar mProgressBar;
    /**
     * Taken from the inflated view and reused for the spinner tint and for the layout managers
     * built after each download.
     */
    private Context context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_etf_summary, container, false);
        try {
            TextView lbldatetime = ETFFragment.lbldatetime;
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);

            // Tints the indeterminate spinner with the accent colour; SRC_ATOP keeps the
            // drawable's shape and replaces its colour.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            // Heading sizes are set before the first download starts, so they apply even while the
            // spinner shows.
            settextsizes(rootView);
            //call 1st time
            new DownloadETFSummary(true).execute("");

            //************Swipe Refresh
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            // The refresh indicator cycles through these three colours while it spins.
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the data after a short delay, then collapses the swipe indicator.
                    Handler handler = new Handler();
                    // The Handler is created in onRefresh on the main thread, so the runnable runs
                    // there 2500 ms later. The download starts without the spinner because the
                    // swipe indicator is already visible, and the indicator closes right after
                    // execute, before the data arrives.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadETFSummary(false).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
            //******** End

        } catch (Exception e) {
            Log.e(App.TAG, "Error(EtfMktSumFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    /**
     * Sets the three column headings to one unit below the shared data size; a missing heading
     * view is logged rather than thrown.
     */
    private void settextsizes(View rootview)
    {
        try
        {
            TextView imtitle_intrument = (TextView)rootview.findViewById(R.id.imtitle_intrument);
            TextView imtitle_contracts = (TextView)rootview.findViewById(R.id.imtitle_contracts);
            TextView imtitle_turnoverlabel1 = (TextView)rootview.findViewById(R.id.imtitle_turnoverlabel1);
            imtitle_intrument.setTextSize(Sizes.textDataSize-1);
            imtitle_contracts.setTextSize(Sizes.textDataSize-1);
            imtitle_turnoverlabel1.setTextSize(Sizes.textDataSize-1);
        }catch (Exception e)
        {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }
    /**
     * Called only from doInBackground, so the fetch runs off the main thread with a new Fetch each
     * time.
     */
    private String getEtfSummaryData() {
        Fetch jf = new Fetch();
        return jf.getETFSummary();
    }
    private class DownloadETFSummary extends AsyncTask<String, Void, String> {

        /**
         * The constructor runs on the creating thread, here the main thread, so it can show the
         * spinner before execute; true is passed only for the first load.
         */
        public DownloadETFSummary(boolean showProgressBar) {
            if (showProgressBar) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... criteria) {
            return getEtfSummaryData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // If the result does not parse as a JSON array, the catch below logs it, hides the
                // spinner and shows the NoAdapter placeholder.
                JSONArray json_data = new JSONArray(result);
                // A non-empty array gets a one-column grid with the animated summary adapter; an
                // empty array ([]) gets a linear layout with the NoAdapter placeholder.
                if (json_data.length() != 0) {

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1);
                    recyclerview.setLayoutManager(gridLayoutManager);
                    ETFSummaryAdapter etfmktsumadapter = new ETFSummaryAdapter(getActivity(), json_data);
                    recyclerview.setAdapter(Animation.getAnimatedAdapter(etfmktsumadapter));
                }
                else {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    recyclerview.setLayoutManager(linearLayoutManager);
                    NoAdapter noAdapter = new NoAdapter();
                    recyclerview.setAdapter(noAdapter);
                }
                // Both branches end with the spinner hidden and the list visible.
                mProgressBar.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);

            }
            catch (Exception e) {
                Log.e(App.TAG, "Error(EtfMktSumFragment.DownloadETFSummary):" + Utilities.printErrorStack(e));
                // The failure path ends the same way as an empty result, so the spinner does not
                // stay on screen.
                mProgressBar.setVisibility(View.GONE);
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        }
    }
}
