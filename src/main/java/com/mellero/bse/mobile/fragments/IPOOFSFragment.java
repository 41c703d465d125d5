/*
 * Loads an IPO and OFS listing as one '#'-separated string and shows a progress bar until
 * DownloadOFSIPO delivers it. The pieces are then shown through OFS_IPOAdapter in a one-column
 * grid wrapped by Animation. Swipe-to-refresh waits 2.5 seconds before starting another download
 * and clears its spinner as soon as that download is started.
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
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.adapter.OFS_IPOAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class IPOOFSFragment extends Fragment {
    private LinearLayout myview;
    private RecyclerView recyclerview;
    private ProgressBar mProgressBar;
    /**
     * Taken from the inflated view and used to build the RecyclerView layout managers.
     */
    private Context context = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_ipoofs, container, false);
        context = rootView.getContext();
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
        recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        // Tints the indeterminate spinner with the accent colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        mProgressBar.setVisibility(View.VISIBLE);
        // Send screen event to Firebase Analytics
        App.sendFirebaseAnalytics("IPO OFS");
        settextsizes(rootView);
        new DownloadOFSIPO(true).execute("");
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the UI thread, so the delayed runnable runs there too,
                // which is where AsyncTask.execute must be called.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new DownloadOFSIPO(false).execute("");
                        // The refresh spinner is cleared right after the new task starts, not when
                        // its data arrives.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2500);
            }
        });
        return rootView;
    }

    // Applies the configured text size to the header title.
    private void settextsizes(View rootView) {
        try {
            TextView imtitleHeader = (TextView) rootView.findViewById(R.id.imtitleHeader);
            imtitleHeader.setTextSize(Sizes.textDataSize - 1);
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

    /**
     * Splits on '#', so "a#b#c" gives three items for the adapter; an empty string still yields
     * one empty item.
     */
    private void showgeOFSIPOList(String data) {

        try {
            String[] result = data.split("\\#");

            if (result != null && result.length != 0) {

                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                OFS_IPOAdapter s = new OFS_IPOAdapter(getActivity(), result);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(s));
                recyclerview.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                myview.setVisibility(View.VISIBLE);
            } else {
                System.out.println("No MarketTurnover Data arrived");
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                NoAdapter c = new NoAdapter();
                recyclerview.setAdapter(c);
                recyclerview.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgeOFSIPOList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Returns an empty string when the fetch throws, so onPostExecute receives "" rather than null
     * in that case.
     */
    private String getOFSIPO() {
        String jsonString = "";
        try {
            Fetch connect = new Fetch();
            jsonString = connect.getOFSIPO();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(getOFSIPO):" + Utilities.printErrorStack(e));
        }
        return jsonString;
    }

    /**
     * The background step only calls getOFSIPO; trimming the response and updating the views
     * happen on the UI thread in onPostExecute.
     */
    private class DownloadOFSIPO extends AsyncTask<String, Void, String> {

        public DownloadOFSIPO(boolean isFromFirstTime) {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return getOFSIPO();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Drops everything from the first "<!" onward, so "a#b<!DOCTYPE" becomes
                    // "a#b". A marker at index 0 leaves an empty result.
                    int n = result.indexOf("<!");
                    if (n >= 0) {
                        result = result.substring(0, n);
                    }
                    showgeOFSIPOList(result);


                } else {
                    System.out.println("No Data Arrived");
                }

                // The progress bar is hidden whether or not data arrived.
                mProgressBar.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadOFSIPO.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }

}
