/*
 * Shows the bulk and block deals of one scrip. onCreateView reads the scrip code from the
 * arguments and starts a download, and each pull on the list starts another one after a short
 * wait. Each download sends its query off the main thread. Back on the main thread, it fills the
 * list with one row per deal or with the empty-list adapter. Pending reloads are removed when the
 * view is destroyed.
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
import com.mellero.bse.mobile.adapter.BulkDealAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get Quote's bulk and block deals tab: the deals of the scrip in "scrips", pull to reload.
 */
public class BulkBlockFragment extends Fragment {
    private ProgressBar mProgressBar;
    private RecyclerView recyclerview;
    private Context context;
    private String SCRIPCODE = "";
    /**
     * Holds the delayed reloads; onDestroyView removes them so none runs after the view is gone.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bulk_block, container, false);
        try {
            // The arguments must hold "scrips"; without arguments this throws, and the catch
            // returns the view with nothing loaded.
            SCRIPCODE = getArguments().getString("scrips");
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            new DownloadBulkDeals().execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The reload starts 2.5 s after the pull, and the pull spinner is hidden as
                    // soon as the reload starts, not when data arrives; the progress bar covers
                    // the wait.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadBulkDeals().execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception eErr) {
            Log.e(App.TAG, "Error(BulkBlockFragment.onCreateView):" + Utilities.printErrorStack(eErr));
        }
        return rootView;
    }

    private class DownloadBulkDeals extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // A JSON object with "sc" set to the scrip code and "ln" to the language; any
                // failure returns "", which then fails to parse and leaves the list as it was.
                JSONObject query = new JSONObject();
                query.put("sc", SCRIPCODE);
                query.put("ln", LanguageManager.QUERY_CUR_LANGUAGE);
                return new Fetch().getBulkDealsData(query.toString());
            } catch (Exception eErr) {
                Log.e(App.TAG, "Error(BulkBlockFragment.doInBackground):" + Utilities.printErrorStack(eErr));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mProgressBar.setVisibility(View.GONE);
                // Text from "<!" on is cut before parsing, so markup after the JSON array is
                // ignored, e.g. "[…]<!-- x -->" parses as the array alone.
                int pos = result.indexOf("<!");
                if (pos >= 0) {
                    result = result.substring(0, pos);
                }
                JSONArray deals = new JSONArray(result);
                // A non-empty array gets a one-column grid with animated rows; an empty one gets
                // NoAdapter instead.
                if (deals.length() != 0) {
                    recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                    recyclerview.setAdapter(Animation.getAnimatedAdapter(new BulkDealAdapter(deals)));
                } else {
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                }
            } catch (Exception eErr) {
                Log.e(App.TAG, "Error(BulkBlockFragment.onPostExecute):" + Utilities.printErrorStack(eErr));
            }
        }
    }
}
