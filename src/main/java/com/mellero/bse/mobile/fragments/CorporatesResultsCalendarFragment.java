/*
 * Loads the corporate results calendar into a RecyclerView, with pull-to-refresh. onCreateView
 * creates a DownloadCorporatesResultCalendar task that hides the list until its reply is shown; a
 * swipe queues another task, 2.5 seconds later, that keeps the current list visible. Each task
 * fetches a '#'-separated string through Fetch on a worker thread, cuts it at the first "<!" and
 * passes it to showgetCorporatesResultCalendarDataList, which installs a fresh adapter. The tasks
 * read the recyclerview, context and mProgressBar fields, so onCreateView has to set them before
 * the first task is built.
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
import com.mellero.bse.mobile.adapter.CorporatesResultCalendarAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CorporatesResultsCalendarFragment extends Fragment {
    private View rootView = null;
    private RecyclerView recyclerview;
    private Context context;
    private ProgressBar mProgressBar;
    private LinearLayout myview = null;
    private HomeActivity actHome;
    /**
     * Queue for the delayed refresh, emptied in onDestroyView.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // A null token removes every pending post, so a refresh pulled shortly before the view was
        // destroyed never starts a task.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_corp_result, container, false);
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            // Visible only during the first load; each finished task hides it, and refreshes do
            // not show it again.
            mProgressBar.setVisibility(View.VISIBLE);

            settextsizes(view);

            // Passing true hides the list in the constructor, on this thread, before the request
            // starts.
            DownloadCorporatesResultCalendar task = new DownloadCorporatesResultCalendar(true);
            task.execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // false leaves the old rows on screen until the new reply replaces
                            // them; the swipe indicator is cleared right after execute, not when
                            // the reply arrives.
                            DownloadCorporatesResultCalendar t = new DownloadCorporatesResultCalendar(false);
                            t.execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });

        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(CorporatesResultsCalendarFragment):" + errors);
            Log.e(App.TAG, "Error(CorporatesResultsCalendarFragment):" + Utilities.printErrorStack(ex));
        }
        return view;
    }

    private void settextsizes(View view) {
        try {
            TextView imageTitle = (TextView) view.findViewById(R.id.imtitle_scrip);
            // Both headers use one size below Sizes.textDataSize; a missing header throws, is
            // logged, and ends the method.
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
            // Any exception from the framework's onDestroy is logged and not rethrown.
            super.onDestroy();
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    private String getCorporatesResultCalendarData() {
        Fetch json = new Fetch();
        String result = json.getCorporateResults();
        return result;
    }

    private class DownloadCorporatesResultCalendar extends AsyncTask<String, Void, String> {
        public DownloadCorporatesResultCalendar(boolean hideList) {
            // The constructor runs on the calling thread, not in the background, so the list is
            // hidden before execute is called.
            if (hideList)
                recyclerview.setVisibility(View.GONE);
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and only fetches; views are updated in onPostExecute.
            String result = getCorporatesResultCalendarData();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // cut off anything from the first "<!" onward
                    int i = result.indexOf("<!");
                    String CompleteString = result;
                    // Any "<!" is cut, e.g. "a#b<!x" becomes "a#b". At index 0 nothing of the
                    // string is kept.
                    if (i >= 0) {
                        CompleteString = result.substring(0, i);
                    }
                    showgetCorporatesResultCalendarDataList(CompleteString);
                } else {
                    // A null reply leaves the list as it was, so after the first load it stays
                    // hidden, with only the spinner removed.
                    System.out.println("No Data Arrived");
                }
                // Reached after both branches, hiding the spinner whenever no exception occurred
                // above.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadMarketSummary.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }

    private void showgetCorporatesResultCalendarDataList(String data) {
        try {
            // Splitting on '#' gives one row per piece. An empty reply still yields one empty
            // element and takes the adapter branch; zero pieces only come from a string made only
            // of '#' characters, because split drops trailing empty pieces.
            String[] dataArray = data.split("\\#");

            if (dataArray == null || dataArray.length == 0) {

                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                NoAdapter adapter = new NoAdapter();
                recyclerview.setAdapter(adapter);
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // A single-column grid shows the rows as one vertical list, and the new wrapped
                // adapter replaces any earlier one.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                CorporatesResultCalendarAdapter adapter = new CorporatesResultCalendarAdapter(getActivity(), dataArray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgetCorporatesResultCalendarDataList):" + Utilities.printErrorStack(e));
        }
    }

}
