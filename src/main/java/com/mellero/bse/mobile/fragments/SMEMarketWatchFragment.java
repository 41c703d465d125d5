/*
 * Fetches an SME market-watch list and shows it in a RecyclerView. onCreateView inflates the
 * layout, tints and shows the progress spinner, sizes the header titles and starts a
 * DownloadSMEMarketWatch task. That task fetches a '#'-separated string through Fetch off the main
 * thread, cuts it at the first "<!" and hands it to showgetSMEMarkrtWatchsList, which binds one
 * list row per segment or a NoAdapter when nothing is left. A swipe-to-refresh gesture posts a new
 * download 2.5 seconds later on refreshHandler, and onDestroyView clears that handler's pending
 * posts.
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
import com.mellero.bse.mobile.adapter.SMEMarketWatchAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SMEMarketWatchFragment extends Fragment {
    private View rootView = null;
    private LinearLayout myview = null;
    private HomeActivity actHome;
    private RecyclerView recyclerview;
    private Context context;
    private ProgressBar mProgressBar;
    /**
     * Used only for the delayed refresh posts, so that onDestroyView can drop all of them in one
     * call.
     */
    private final Handler refreshHandler = new Handler();

    public SMEMarketWatchFragment() {

    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback and message on this handler, so a refresh
        // posted just before teardown does not start a download that later touches this destroyed
        // view's recyclerview and spinner.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sme_mktwatch, container, false);
        try {
            // Kept in fields because the download task's constructor and onPostExecute, and
            // showgetSMEMarkrtWatchsList, reach these views later.
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            // SRC_ATOP tints the indeterminate drawable with the accent color; the spinner stays
            // visible until onPostExecute hides it.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            settextsizes(view);
            // The first load passes true, so the task's constructor hides the list at once, on the
            // main thread, before any data arrives.
            new DownloadSMEMarketWatch(true).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            // Configure the refreshing colors
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,
                    R.color.blue_2_0,
                    R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The download starts 2500 ms after the gesture, and the swipe
                            // indicator is turned off as soon as the task starts, not when its
                            // data arrives. Passing false keeps the current list on screen while
                            // the new one loads.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadSMEMarketWatch(false).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);

                        }
                    }
            );


        } catch (Exception e) {

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            // Any setup failure is only logged; the inflated view is still returned with whatever
            // was set up before the exception.
            Log.e(App.TAG, "Error(SMEMarketWatchFragment):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Titles get Sizes.textDataSize minus 1; a missing title view throws, and the titles after it
     * keep their size.
     */
    private void settextsizes(View view) {
        try {
            TextView txtLTP = (TextView) view.findViewById(R.id.title_ltp);
            txtLTP.setTextSize(Sizes.textDataSize - 1);
            txtLTP = (TextView) view.findViewById(R.id.title_trd_qty);
            txtLTP.setTextSize(Sizes.textDataSize - 1);
            txtLTP = (TextView) view.findViewById(R.id.title_scrip);
            txtLTP.setTextSize(Sizes.textDataSize - 1);
            txtLTP = (TextView) view.findViewById(R.id.title_change);
            txtLTP.setTextSize(Sizes.textDataSize - 1);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    public void onDestroy() {
        try {
            super.onDestroy();

        } catch (Exception ex) {

            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    private void showgetSMEMarkrtWatchsList(String strResult) {

        try {

            // split drops trailing empty strings, so "#" yields zero rows, while "" yields one
            // empty row, which is why the isEmpty test is also needed. Example: "A#B" gives two
            // rows, one list item each.
            String[] rows = strResult.split("\\#");
            if(rows != null && rows.length != 0 && !strResult.isEmpty()){
            // A one-column GridLayoutManager lays the rows out as a vertical list. The layout
            // manager and adapter are replaced on every load, so each refresh rebuilds the list.
            recyclerview.setLayoutManager(new GridLayoutManager(context, 1));

                SMEMarketWatchAdapter myadapter = new SMEMarketWatchAdapter(getActivity(), rows);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(myadapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
            else
            {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                NoAdapter myadapter = new NoAdapter();
                recyclerview.setAdapter(myadapter);
                recyclerview.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgetSMEMarkrtWatchsList):" + Utilities.printErrorStack(e));
        }

    }

    /**
     * Called from doInBackground, so the Fetch call runs off the main thread; the string is
     * returned as is, and onPostExecute handles null.
     */
    private String getSMEMarkrtWatchs() {
        String result = "";

        Fetch fetch = new Fetch();
        result = fetch.getSMEWatch();
        return result;
    }

    private class DownloadSMEMarketWatch extends AsyncTask<String, Void, String> {

        /**
         * The constructor runs on the thread that creates the task, which is the main thread at
         * both call sites, so touching recyclerview here is allowed.
         */
        public DownloadSMEMarketWatch(boolean isVisibility){
           if(isVisibility)
            recyclerview.setVisibility(View.GONE);
        }


        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... data) {

            String s = getSMEMarkrtWatchs();

            return s;
        }

        /**
         * A null result only prints a message, so after a first load the list stays hidden. The
         * spinner is hidden unless an exception comes first.
         */
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Everything from the first "<!" on is cut, e.g. "a#b<!x" becomes "a#b". A
                    // "<!" at index 0 leaves an empty result.
                    int ii = result.indexOf("<!");
                    if (ii >= 0)
                        result = result.substring(0, ii);
                    showgetSMEMarkrtWatchsList(result);

                } else {
                    System.out.println("No Data Arrived");

                }
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadSMEMarketWatch.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }
}
