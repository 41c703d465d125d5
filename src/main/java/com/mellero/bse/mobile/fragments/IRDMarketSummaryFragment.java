/*
 * Shows the IRD market summary as a list. On creation it shows a spinner, hides the list and
 * starts a background fetch; when the fetch completes, the payload is trimmed and split on '@',
 * and the rows are handed to IRDMarketSummaryAdapter, wrapped by Animation.getAnimatedAdapter, in
 * a one-column grid. Pull-to-refresh waits 2.5 seconds, starts a fetch that keeps the current list
 * visible, and clears the refresh indicator. The recyclerview, mProgressBar and context fields,
 * set in onCreateView, are shared with the download task.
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
import com.mellero.bse.mobile.adapter.IRDMarketSummaryAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IRDMarketSummaryFragment extends Fragment {

    private RecyclerView recyclerview;
    private ProgressBar mProgressBar;
    private View rootView = null;
    private Context context;
    private LinearLayout myview = null;
    private HomeActivity actHome;

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ird_summary, container, false);
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            // Tints the spinner's indeterminate drawable with the accent colour; SRC_ATOP keeps
            // the drawable's own shape and alpha.
            mProgressBar.getIndeterminateDrawable().setColorFilter
                    (getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            settextsizes(view);
            // A buffered load hides the list in the task constructor, so only the spinner shows
            // until the first result arrives.
            new DownloadIRDMarketSummary(true).execute("");
            // Lookup the swipe container view
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            // Setup refresh listener which triggers new data loading
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // onRefresh runs on the UI thread, so this Handler posts to the main looper,
                    // and the task is started from the UI thread as AsyncTask expects.
                    Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            new DownloadIRDMarketSummary(false).execute("");
                            // The indicator is cleared as soon as the fetch starts, not when its
                            // data arrives.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    };
                    handler.postDelayed(r, 2500);
                }
            });
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(IRDMarketSummary):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    /**
     * Each of the three column headers is one unit below Sizes.textDataSize; for example, 14 gives
     * 13.
     */
    private void settextsizes(View view) {
        try {
            TextView lbl = (TextView) view.findViewById(R.id.imtitle_intrument);
            lbl.setTextSize(Sizes.textDataSize - 1);
            lbl = (TextView) view.findViewById(R.id.imtitle_contracts);
            lbl.setTextSize(Sizes.textDataSize - 1);
            lbl = (TextView) view.findViewById(R.id.imtitle_turnover);
            lbl.setTextSize(Sizes.textDataSize - 1);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showgetIRDMarketSummaryDataList(String result) {
        try {
            // String.split drops trailing empty strings, so rows is empty only when result
            // contains nothing but '@' characters (e.g. "@@"), which selects NoAdapter. An empty
            // result gives one empty row and still goes to IRDMarketSummaryAdapter.
            String[] rows = result.split("\\@");
            if (rows != null && rows.length != 0) {
                // A span count of 1 makes the grid a single column.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                IRDMarketSummaryAdapter mspAdapter = new IRDMarketSummaryAdapter(getActivity(), rows);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(mspAdapter));
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                NoAdapter mspAdapter = new NoAdapter();
                recyclerview.setAdapter(mspAdapter);
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgetIRDMarketSummaryDataList):" + Utilities.printErrorStack(e));
        }
    }

    private String getIRDMarketSummaryData() {
        Fetch fetch = new Fetch();
        return fetch.getIRDSummary();
    }

    private class DownloadIRDMarketSummary extends AsyncTask<String, Void, String> {
        /**
         * Runs on the thread that creates the task, here always the UI thread. With buffered
         * false, used for refresh, the old rows stay visible until the new adapter replaces them.
         */
        public DownloadIRDMarketSummary(boolean buffered) {
            if (buffered)
                recyclerview.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; the returned string is passed to onPostExecute on the UI
            // thread.
            return getIRDMarketSummaryData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Trims from "<!" onward; a marker at index 0 leaves an empty result.
                    int position = result.indexOf("<!");
                    if (position >= 0)
                        result = result.substring(0, position);
                    showgetIRDMarketSummaryDataList(result);
                } else {
                    System.out.println("No Data Arrived");
                }
                // Reached for both null and non-null results; after a null result on first load,
                // the list stays hidden because the constructor hid it.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadIRDMarketSummary.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }

}
