/*
 * Shows a single-column list built from the text that Fetch.getGainers returns, loading once when
 * the view is created and again after each swipe-to-refresh. onCreateView starts a DownloadGainers
 * task. Its doInBackground calls getGainersData off the UI thread, and its onPostExecute trims the
 * text and hands it to showGainerList on the UI thread. showGainerList splits the text on '#' and
 * installs either an empty-state NoAdapter or an animated EquityGainerAdapter. The task and
 * showGainerList share the view fields set in onCreateView, so a task is only started after they
 * are assigned, and onDestroy clears the pending refresh and cancels the latest task.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.EquityGainerAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class EquityGainerFragment extends Fragment {

    private RecyclerView recyclerview;
    private ProgressBar mProgressBar;
    private Context context;
    /**
     * Bound to the main looper, so the delayed refresh runs on the UI thread, where the task is
     * created and executed and where its constructor touches the list.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the most recently started task, which is the one onDestroy cancels.
     */
    private DownloadGainers mDownloadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myview = inflater.inflate(R.layout.frag_equity_gainer, container, false);

        try {
            recyclerview = (RecyclerView) myview.findViewById(R.id.recyclerview);
            // Context of the inflated view, used for the tint here and for the layout managers in
            // showGainerList.
            context = myview.getContext();

            mProgressBar = (ProgressBar) myview.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
            // The spinner is shown before the first task starts, and onPostExecute hides it
            // whatever the result.
            mProgressBar.setVisibility(View.VISIBLE);
            (mDownloadTask = new DownloadGainers(true)).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) myview.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // The download starts 2500 ms after the pull, and the refresh
                            // indicator stops as soon as the task is started rather than when its
                            // data arrives.
                            mHandler.postDelayed(new Runnable() {
                                // Passing false leaves the current list visible while new data
                                // loads; showGainerList then replaces its adapter.
                                @Override public void run() {
                                    (mDownloadTask = new DownloadGainers(false)).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(EquityGainerFragment):" + errors);
            Log.e(App.TAG, "Error(EquityGainerFragment):" + Utilities.printErrorStack(e));
        }

        return myview;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Log.d(App.TAG, "onResume : Gainers");
        } catch (Exception e) {
            Log.d(App.TAG, "onResume : " + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {

        // Pending refresh runnables are cleared before the cancel, so a delayed refresh cannot
        // start a new task after the cancel that nothing would then stop.
        mHandler.removeCallbacksAndMessages(null);
        if (mDownloadTask != null) {
            // A cancelled AsyncTask does not call onPostExecute, so the views of the destroyed
            // fragment are not touched by a late result.
            mDownloadTask.cancel(true);
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    private void showGainerList(final String dData) {

        try {
            // Splits on '#', so "A#B#C" gives three elements for the adapter, and "A#B#" gives two
            // because trailing empty pieces are dropped.
            String[] data = dData.split("\\#");
            // "#" splits into zero elements, while an empty string splits into one empty element,
            // so the isEmpty test is what sends empty or fully trimmed text to the NoAdapter
            // branch.
            if (data == null || data.length == 0 || dData.isEmpty()) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                // The RecyclerView receives the wrapper from Animation, not this adapter directly.
                EquityGainerAdapter adapter = new EquityGainerAdapter(getActivity(), data);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showGainerList.DownloadGainers2):" + Utilities.printErrorStack(e));
        }
    }

    private String getGainersData() {

        Fetch fetch = new Fetch();
        return fetch.getGainers();
    }

    private class DownloadGainers extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs when the task is constructed; true hides the list only for the first load, and it
         * stays hidden until showGainerList makes it visible.
         */
        public DownloadGainers(boolean isShowProgressBar) {
            if (isShowProgressBar) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, and its result, null included, is passed to
            // onPostExecute.
            String gainerData = getGainersData();
            return gainerData;
        }

        @Override
        protected void onPostExecute(String gainerData) {

            try {
                // A null result skips showGainerList, so after a null first load the list stays
                // hidden while the spinner is still removed below.
                if (gainerData != null) {
                    // Cut off any markup that follows the data
                    int iErrorStart = gainerData.indexOf("<!");
                    // Cuts wherever markup starts. "A#B<!x" becomes "A#B", while text that
                    // starts with "<!" becomes empty.
                    if (iErrorStart >= 0) {
                        gainerData = gainerData.substring(0, iErrorStart);
                    }
                    showGainerList(gainerData);
                } else {
                    System.out.println("No Data Arrived");
                }
                // Reached in both branches, because showGainerList catches its own exceptions.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(EquityGainerFragment.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }
}
