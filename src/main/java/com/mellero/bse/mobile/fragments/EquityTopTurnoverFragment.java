/*
 * Shows a single-column list built from the text that Fetch.getTopTurnover returns, loading when
 * the view is created and again after each swipe-to-refresh. onCreateView tints and shows the
 * spinner, sizes the column titles and starts a DownloadTopTurnover task. That task's
 * doInBackground calls getTopTurnoverData off the UI thread, and its onPostExecute trims the text
 * and passes it to showTopTurnoverList before hiding the spinner. showTopTurnoverList splits on
 * '#' and installs either a NoAdapter or an animated EquityTopTurnoverAdapter. Delayed refreshes
 * still pending are removed in onDestroyView.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.EquityTopTurnoverAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class EquityTopTurnoverFragment extends Fragment {

    private HomeActivity actHome;
    private View rootView = null;
    private LinearLayout myview = null;
    private RecyclerView recyclerview;
    private ProgressBar mProgressBar;
    private Context context;
    /**
     * Uses the looper of the thread that constructs the fragment, so the delayed refresh callback
     * runs there.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Removes a refresh still waiting out its 2500 ms delay, so it cannot start a task after
        // the view is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Root of the inflated layout; every lookup below searches it, and it is what this method
        // returns.
        View myview = inflater.inflate(R.layout.frag_equity_top_turnover, container, false);

        try {
            recyclerview = (RecyclerView) myview.findViewById(R.id.recyclerview);
            context = myview.getContext();

            mProgressBar = (ProgressBar) myview.findViewById(R.id.myprogressbar);
            // Tints the indeterminate spinner with the accent colour; SRC_ATOP keeps the
            // drawable's shape and replaces its colour.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);

            TextView txTurnover = (TextView) myview.findViewById(R.id.imtitle_turnover);
            TextView txLtp = (TextView) myview.findViewById(R.id.imtitle_ltp);
            // Both column titles are one scaled-pixel unit smaller than Sizes.textDataSize, the
            // same offset the loser title uses.
            txTurnover.setTextSize(Sizes.textDataSize - 1);
            txLtp.setTextSize(Sizes.textDataSize - 1);


            // Must follow the recyclerview lookup, since the constructor with true hides the list
            // until data arrives.
            new DownloadTopTurnover(true).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) myview.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // The reload begins 2500 ms after the pull, and the indicator stops as
                            // soon as the task starts, not when its data arrives; false keeps the
                            // current list on screen meanwhile.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    new DownloadTopTurnover(false).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(EquityTopTurnoverFragment):" + errors);
            Log.e(App.TAG, "Error(EquityTopTurnoverFragment):" + Utilities.printErrorStack(e));
        }

        return myview;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Log.d(App.TAG, "onResume : Top Turnover");
        } catch (Exception e) {
            Log.d(App.TAG, "onResume : " + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {

        try {
            // An exception from the superclass is logged rather than passed on.
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    private void showTopTurnoverList(final String dData) {

        try {
            // "A#B#C" gives three rows, "A#B#" gives two because trailing empty pieces are
            // dropped, and "#" gives none.
            String[] data = dData.split("\\#");
            // An empty string splits into one empty element, so the isEmpty test, not the length
            // test, sends it to the NoAdapter branch.
            if (data == null || data.length == 0 || dData.isEmpty()) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                EquityTopTurnoverAdapter adapter = new EquityTopTurnoverAdapter(getActivity(), data);
                // The RecyclerView gets the animated wrapper from Animation, not the adapter
                // itself.
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showTopTurnoverList):" + Utilities.printErrorStack(e));
        }
    }

    private String getTopTurnoverData() {

        Fetch fetch = new Fetch();
        return fetch.getTopTurnover();
    }

    private class DownloadTopTurnover extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        public DownloadTopTurnover(boolean isShowProgressBar) {
            // Only the first load hides the list; it stays GONE until showTopTurnoverList runs, so
            // a null first result leaves it hidden.
            if (isShowProgressBar) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, and its result, null included, goes to onPostExecute.
            String gainerData = getTopTurnoverData();
            return gainerData;
        }

        @Override
        protected void onPostExecute(String gainerData) {

            try {
                // A null result skips showTopTurnoverList, but the spinner is still hidden below.
                if (gainerData != null) {
                    // Cut off any markup that follows the data
                    int iErrorStart = gainerData.indexOf("<!");
                    // Cuts wherever markup starts. "P#Q<!r" becomes "P#Q", and text that begins
                    // with "<!" becomes empty.
                    if (iErrorStart >= 0) {
                        gainerData = gainerData.substring(0, iErrorStart);
                    }
                    showTopTurnoverList(gainerData);
                } else {
                    System.out.println("No Data Arrived");
                }
                // Reached in both branches, because showTopTurnoverList handles its own
                // exceptions.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(EquityTopTurnoverFragment.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }

}
