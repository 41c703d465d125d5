/*
 * Shows the listing table. onCreateView logs a "Listing" analytics event, shrinks the nine header
 * labels and starts DownloadListing. That task fetches with Fetch.getListing off the UI thread,
 * cuts the reply at "<!" and splits it on '#' into rows for an animated ListingAdapter. It then
 * hides the progress bar and shows the layoutlistview container. The first load hides the
 * RecyclerView until rows arrive, while pull-to-refresh reruns the download after 2.5 seconds and
 * keeps the current rows on screen. onDestroyView clears any refresh still pending.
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
import com.mellero.bse.mobile.adapter.ListingAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ListingFragment extends Fragment {
    /**
     * Set from the inflated view and used to build layout managers in showListingList.
     */
    private Context context;
    private ProgressBar mProgressBar;
    private HomeActivity actHome;
    private RecyclerView recyclerview;
    private View rootView = null;
    /**
     * The list container, made visible at the end of every finished download.
     */
    private LinearLayout myview = null;
    /**
     * Holds the delayed refresh runnables so onDestroyView can cancel them together.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Stops a pending refresh from running against views that are gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_listing, container, false);
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            myview = (LinearLayout) view.findViewById(R.id.layoutlistview);
            mProgressBar.setVisibility(View.VISIBLE);
            // Sent once each time the view is created, not on refreshes.
            App.sendFirebaseAnalytics("Listing");
            settextsizes(view);
            // Passing true hides the RecyclerView in the task's constructor, before any work
            // starts; showListingList makes it visible again.
            new DownloadListing(true).execute("");
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner turns for the 2500 ms delay and is stopped right after
                            // the task starts, not when data arrives.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // False keeps the rows already on screen while the new data
                                    // loads.
                                    new DownloadListing(false).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // Setup failures are logged and the view is returned with whatever was set up before
            // the exception.
            Log.e(App.TAG, "Error(ListingFragment):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    /**
     * The parameter hides the rootView field, which nothing here assigns, so the header views are
     * looked up in the freshly inflated view.
     */
    private void settextsizes(View rootView) {
        try {
            TextView imtitle = (TextView) rootView.findViewById(R.id.imtitleHeader);
            TextView header1 = (TextView) rootView.findViewById(R.id.header1);
            TextView header2 = (TextView) rootView.findViewById(R.id.header2);
            TextView header3 = (TextView) rootView.findViewById(R.id.header3);
            TextView header4 = (TextView) rootView.findViewById(R.id.header4);
            TextView header5 = (TextView) rootView.findViewById(R.id.header5);
            TextView header6 = (TextView) rootView.findViewById(R.id.header6);
            TextView header7 = (TextView) rootView.findViewById(R.id.header7);
            TextView header8 = (TextView) rootView.findViewById(R.id.header8);

            // Every label gets one unit less than Sizes.textDataSize, e.g. 12 becomes 11; if one
            // lookup failed, the exception stops at that label and the ones before keep their new
            // size.
            imtitle.setTextSize(Sizes.textDataSize - 1);
            header1.setTextSize(Sizes.textDataSize - 1);
            header2.setTextSize(Sizes.textDataSize - 1);
            header3.setTextSize(Sizes.textDataSize - 1);
            header4.setTextSize(Sizes.textDataSize - 1);
            header5.setTextSize(Sizes.textDataSize - 1);
            header6.setTextSize(Sizes.textDataSize - 1);
            header7.setTextSize(Sizes.textDataSize - 1);
            header8.setTextSize(Sizes.textDataSize - 1);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {
        // An exception from the superclass teardown is logged and swallowed.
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

    private class DownloadListing extends AsyncTask<String, Void, String> {
        /**
         * Both callers create the task on the thread that runs onCreateView or the refresh
         * runnable, so the visibility change happens before execute is called.
         */
        public DownloadListing(boolean showProgress){
            if (showProgress) recyclerview.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String b = "";
            b = getListing();
            return b;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null reply skips showListingList, so on the first load the RecyclerView,
                // hidden by the constructor, stays hidden even though the container below is
                // shown.
                if (s != null) {
                    // Drops everything from the first "<!" on, e.g. "A#B<!DOCTYPE html>" becomes
                    // "A#B"; index 0 leaves an empty string.
                    int index = s.indexOf("<!");
                    String finals;
                    if (index >= 0) {
                        finals = s.substring(0, index);
                    } else {
                        finals = s;
                    }
                    showListingList(finals);
                } else {
                    System.out.println("No Data Arrived");
                }
                mProgressBar.setVisibility(View.GONE);
                myview.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(ListingFragment.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    private void showListingList(String data) {
        try {
            String[] split = data.split("\\#");
            // There is no empty-string test here: "" splits into one empty element and goes to
            // ListingAdapter, and only a reply made of '#' characters alone, such as "##", splits
            // to length zero and shows NoAdapter. For example "A#B" gives the two rows "A" and
            // "B".
            if(split != null && split.length != 0){
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                ListingAdapter adapter = new ListingAdapter(getActivity(), split);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            } else{
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showListingList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Called from doInBackground, so the fetch runs off the UI thread.
     */
    private String getListing(){
        String response = "";
        Fetch getdata = new Fetch();
        response = getdata.getListing();
        return response;
    }

}
