/*
 * Shows index turnover rows for the scrip named by the "Scrip" argument. onCreateView inflates the
 * layout, shrinks the header text, tints and shows the progress bar and starts
 * DownloadIndicesTurnover. That task calls Fetch.getIndexTurnover off the UI thread, then cuts the
 * reply at "<!" and splits it on '#'. The pieces go to an animated IndicesInfoTurnOverAdapter, or
 * to NoAdapter when nothing is left. Pull-to-refresh posts a new download on refreshHandler 2.5
 * seconds later, and onDestroyView clears that handler.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.IndicesInfoTurnOverAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class IndicesInfoTurnoverFragment extends Fragment {
    /**
     * Taken from the inflated root view in onCreateView and used only to build layout managers, so
     * it is null until the view exists.
     */
    private Context context = null;
    private View rootView;
    private ProgressBar mProgressBar;
    /**
     * Read from the fragment arguments and passed unchanged to Fetch.getIndexTurnover on every
     * download, including refreshes.
     */
    private String Scrip;

    private RecyclerView recyclerview;
    /**
     * Holds the delayed refresh runnables so that onDestroyView can cancel every pending one with
     * a single call.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Drops any refresh still waiting out its 2.5 second delay, so it cannot start a download
        // or touch the swipe layout of a destroyed view.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_indices_info_turnover, container, false);
        try {
            // If the fragment has no arguments this throws, and the catch below skips the rest of
            // the setup, so the bare layout is returned with no list and no refresh listener.
            Scrip = getArguments().getString("Scrip");
            App.getHomeActivity();
            // Must run after rootView is assigned, because it looks up the header views inside it.
            setTextSize();
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_2_0), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            // The first load starts at once, without the refresh delay; the progress bar shown
            // above stays visible until onPostExecute hides it.
            new DownloadIndicesTurnover().execute("");
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner keeps turning for the whole 2500 ms delay and is stopped
                            // right after the new task starts, not when its data arrives.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadIndicesTurnover().execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );
        } catch (Exception e) {
            // Any failure during setup is only logged, and the partly set-up view is still
            // returned.
            Log.e(App.TAG, "Error(IndicesInfoTurnoverFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    /**
     * Setting the textsize dynamically based on the device screen size
     */
    private void setTextSize(){
        try {
            TextView imtitle_timestamp = (TextView) rootView.findViewById(R.id.imtitle_indicesturnover);
            TextView imtitle_change = (TextView) rootView.findViewById(R.id.imtitle_indicesltp);
            TextView indicesturnover_label = (TextView) rootView.findViewById(R.id.imtitle_indicesturnoverlabel1);

            // Each of the three headers gets one unit less than Sizes.textDataSize, e.g. 14
            // becomes 13.
            imtitle_timestamp.setTextSize(Sizes.textDataSize - 1);
            imtitle_change.setTextSize(Sizes.textDataSize - 1);
            indicesturnover_label.setTextSize(Sizes.textDataSize - 1);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(setTextSize):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Called from doInBackground, so it runs off the UI thread and returns whatever Fetch gives
     * for the current Scrip.
     */
    private String getIndexTurnoverData(){
        String response = "";
        Fetch getdata = new Fetch();
        response = getdata.getIndexTurnover(Scrip);
        return response;
    }

    private class DownloadIndicesTurnover extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String b = "";
            b = getIndexTurnoverData();
            return b;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null reply leaves the list as it was, but the progress bar is still hidden
                // below.
                if (s != null) {
                    // Drops everything from the first "<!" on, e.g. "A#B<!DOCTYPE html>" becomes
                    // "A#B". A response starting with "<!" has index 0 and becomes empty.
                    int index = s.indexOf("<!");
                    String finals;
                    if (index >= 0) {
                        finals = s.substring(0, index);
                    } else {
                        finals = s;
                    }
                    showIndicesTurnoverList(finals);
                } else {
                    System.out.println("No Scrip Data arrived");
                }
                // Reached after both branches, so the bar disappears whether or not data arrived,
                // unless an exception skips it.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(IndicesInfoTurnoverFragment.DownloadIndicesTurnover):" + Utilities.printErrorStack(e));
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Runs on the UI thread from onPostExecute and replaces both the layout manager and the
     * adapter on every load.
     */
    private void showIndicesTurnoverList(String dataResponse) {
        try {
            // Trailing empty fields are dropped: "A#B#" gives two rows, and "##" or "" shows
            // NoAdapter.
            String[] split = dataResponse.split("\\#");
            // An empty string splits into one empty element rather than none, so the isEmpty test
            // is what routes an empty reply to NoAdapter.
            if(split != null && split.length != 0 && !dataResponse.isEmpty()) {
                // A one-column grid is needed here because the empty branch may have switched the
                // list to a LinearLayoutManager on an earlier load.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                IndicesInfoTurnOverAdapter adapter = new IndicesInfoTurnOverAdapter(getActivity(), split);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showIndicesTurnoverList):" + Utilities.printErrorStack(e));
        }
    }

}
