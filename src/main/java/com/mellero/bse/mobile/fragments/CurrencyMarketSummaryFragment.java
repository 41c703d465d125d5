/*
 * Shows the currency market summary as a one-column list. onCreateView starts a background
 * download at once, and each pull of the swipe layout posts another download on refreshHandler 2.5
 * seconds later. Each download runs getSummary off the main thread. Back on the main thread it
 * cuts any trailing "<!" text, asks getAdapter for an adapter and sets either the animated rows or
 * a NoAdapter placeholder on the shared RecyclerView. onDestroyView clears any reload still
 * waiting.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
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
import android.widget.ProgressBar;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.CurrencyMarketSummaryAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * Currency market summary: one row per instrument ('@'-separated rows of ',' fields), pull to reload.
 */
public class CurrencyMarketSummaryFragment extends Fragment {
    private ProgressBar mProgressBar;
    private RecyclerView recyclerview;
    private Context context;
    /**
     * Bound to the looper of the thread that constructs the fragment; it holds only the delayed
     * reloads posted by the pull listener.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Drops a reload still waiting out its delay, so none starts for a view that is gone; a
        // download already running is not stopped here.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Called from doInBackground, so it runs on the task's worker thread; whatever it returns,
     * null included, is handed to onPostExecute.
     */
    protected String getSummary() {
        return new Fetch().getCurrencySummary();
    }

    /** The rows' adapter, or null when the answer holds no row. */
    protected RecyclerView.Adapter getAdapter(String result) throws Exception {
        // Splits the text into rows at each '@', e.g. "a,b@c,d" gives the two rows "a,b" and
        // "c,d"; text that is empty or only blanks gives null.
        return result.trim().length() > 0 ? new CurrencyMarketSummaryAdapter(getActivity(), result.split("\\@")) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_deri_summary, container, false);
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            // The three fields above must be set before this first download starts, since
            // onPreExecute and onPostExecute read them.
            new DownloadMarketSummary().execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadMarketSummary().execute("");
                            // The pull spinner stops as soon as the new download is started, not
                            // when it ends; the progress bar covers that wait instead.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(CurrencyMarketSummaryFragment):" + Utilities.printErrorStack(ex));
        }
        return view;
    }

    private class DownloadMarketSummary extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getSummary();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mProgressBar.setVisibility(View.GONE);
                // Everything from the first "<!" on is cut, e.g. "a,b@c,d<!-- x" becomes
                // "a,b@c,d". A null result throws here and is caught below, leaving the list as it
                // was.
                int pos = result.indexOf("<!");
                if (pos >= 0) {
                    result = result.substring(0, pos);
                }
                RecyclerView.Adapter adapter = getAdapter(result);
                if (adapter != null) {
                    // One column, so each row spans the full width.
                    recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                    recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                } else {
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                }
            } catch (Exception ex) {
                Log.e(App.TAG, "Error(CurrencyMarketSummaryFragment.onPostExecute):" + Utilities.printErrorStack(ex));
            }
        }
    }
}
