/*
 * Loads the corporate board-meeting list into a RecyclerView and refreshes it on swipe.
 * onCreateView starts a DownloadCorporatesBoardMeeting task whose constructor hides the list, and
 * the refresh listener starts another task 2.5 seconds later that leaves the current list visible.
 * Each task fetches a '#'-separated string from Fetch off the UI thread, trims it at the first
 * "<!", and showgetCorporatesBoardMeetingDataList builds a fresh adapter from the pieces. The
 * tasks share the recyclerview, context and mProgressBar fields, which onCreateView must set
 * before any task is created.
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
import com.mellero.bse.mobile.adapter.CorporatesBoardMeetingsAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CorporatesBoardMeetingsFragment extends Fragment {
    private RecyclerView recyclerview;
    private Context context;
    private ProgressBar mProgressBar;
    /**
     * Carries the delayed refresh; onDestroyView removes whatever is still queued.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Clearing with a null token drops a refresh posted less than 2.5 seconds earlier, so it
        // cannot create a task after the view is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_corp_boardmeeting, container, false);
        try {

            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            // Shown for the first load only; refresh tasks do not show it, but every finished task
            // hides it.
            mProgressBar.setVisibility(View.VISIBLE);

            settextsizes(view);

            // true hides the RecyclerView in the constructor, on this thread, so it stays hidden
            // until a reply is displayed.
            DownloadCorporatesBoardMeeting task = new DownloadCorporatesBoardMeeting(true);
            task.execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The task starts 2500 ms after the pull, and the swipe indicator is stopped
                    // immediately after execute rather than when the data arrives.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // false keeps the current list on screen while the new data loads.
                            DownloadCorporatesBoardMeeting t = new DownloadCorporatesBoardMeeting(false);
                            t.execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });

        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(CorporatesBoardMeetingsFragment):" + Utilities.printErrorStack(ex));
        }
        return view;
    }

    private void settextsizes(View view) {
        try {
            TextView imageTitle = (TextView) view.findViewById(R.id.imtitle_scrip);
            // All three column headers get the same size, one below Sizes.textDataSize; if a
            // header view is absent the exception is logged and the later headers keep their size.
            imageTitle.setTextSize(Sizes.textDataSize - 1);
            imageTitle = (TextView) view.findViewById(R.id.imtitle_purpose);
            imageTitle.setTextSize(Sizes.textDataSize - 1);

            imageTitle = (TextView) view.findViewById(R.id.imtitle_date);
            imageTitle.setTextSize(Sizes.textDataSize - 1);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // super.onDestroy is wrapped so an exception there is logged instead of thrown.
            super.onDestroy();
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    private String getCorporatesBoardMeetingData() {
        Fetch json = new Fetch();
        String result = json.getCorporateBoardMeeting();
        return result;
    }

    private class DownloadCorporatesBoardMeeting extends AsyncTask<String, Void, String> {
        /**
         * The constructor runs on the thread that creates the task, not in the background, so the
         * list is hidden before execute is called; doInBackground must not touch views.
         */
        public DownloadCorporatesBoardMeeting(boolean hideList) {
            if (hideList)
                recyclerview.setVisibility(View.GONE);
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the result, possibly null, goes to onPostExecute on the UI
            // thread.
            String result = getCorporatesBoardMeetingData();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // cut off anything from the first "<!" onward
                    int i = result.indexOf("<!");
                    String CompleteString = result;
                    // A "<!" at index 0 leaves an empty string.
                    if (i >= 0) {
                        CompleteString = result.substring(0, i);
                    }
                    showgetCorporatesBoardMeetingDataList(CompleteString);
                } else {
                    // With no reply the list is left as it was: still hidden after a first load,
                    // or showing the old rows after a refresh.
                    System.out.println("No Data Arrived");
                }
                // Hidden after both branches, so the spinner does not stay up after a task that
                // completed without an exception.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadCorporatesBoardMeeting.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }

    private void showgetCorporatesBoardMeetingDataList(String data) {
        try {
            // Pieces are split on '#'. An empty string gives one empty element and so takes the
            // adapter branch; a length of zero only comes from input made only of '#' characters,
            // since trailing empty pieces are dropped.
            String[] dataArray = data.split("\\#");

            if (dataArray == null || dataArray.length == 0) {

                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                NoAdapter adapter = new NoAdapter();
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // A one-column grid shows the items as a plain vertical list; the wrapped adapter
                // replaces any earlier one.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                CorporatesBoardMeetingsAdapter adapter = new CorporatesBoardMeetingsAdapter(getActivity(), dataArray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgetCorporatesBoardMeetingDataList):" + Utilities.printErrorStack(e));
        }
    }

}
