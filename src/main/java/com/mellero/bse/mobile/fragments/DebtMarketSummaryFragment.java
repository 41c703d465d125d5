/*
 * Loads a JSON document from Fetch.getDebtMarketSummaryData on an AsyncTask and shows its rows in
 * a one-column RecyclerView, under a label built from the response's "Date" and "Status" fields.
 * onCreateView starts the first load with the list hidden behind a tinted spinner. A
 * swipe-to-refresh gesture waits 2.5 seconds on refreshHandler, then starts another load that
 * leaves the current rows on screen. onPostExecute passes any non-empty response to
 * showdebtMarketSummaryDataList, which picks either the row adapter or NoAdapter. onDestroyView
 * drops refreshes still waiting out their delay.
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
import com.mellero.bse.mobile.adapter.DebtMarketSummaryAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebtMarketSummaryFragment extends Fragment {

    /**
     * Hidden by a task built with showprogress true, and made VISIBLE again by whichever branch
     * handles the result; its adapter and layout manager are replaced on every completed load.
     */
    private RecyclerView recyclerview;
    /**
     * Context of the inflated view, used for the spinner tint and for the layout managers created
     * after each load.
     */
    private Context context;
    /**
     * Shown only before the first load and hidden in onPostExecute; a refresh never shows it
     * again.
     */
    private ProgressBar mProgressBar;
    private HomeActivity actHome;
    private View rootView = null;
    private LinearLayout myview = null;
    /**
     * Receives the "Date" text, followed by " | " and the "Status" text unless that status is
     * "null" or "-".
     */
    private TextView lbldatetime;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; it holds only the delayed refresh runnables.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_debt_mkt_sum, container, false);

        // If any step here throws, the catch only logs and the view is still returned, but any
        // later steps, such as starting the download or wiring the swipe listener, are skipped.
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            lbldatetime=(TextView)view.findViewById(R.id.lbldatetime);
            // SRC_ATOP keeps the spinner drawable's shape and replaces its colour with
            // colorAccent.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            setTextSize(view);
            // Passing true hides the list in the task constructor, so only the spinner shows until
            // onPostExecute; doInBackground ignores the string argument.
            new DownloadDebtMarketSummary(true).execute("");
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Reload the data after a short delay and stop the refresh indicator.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            // False keeps the current rows visible until the new response replaces
                            // them.
                            new DownloadDebtMarketSummary(false).execute("");
                            // The indicator stops when the reload starts, about 2500 ms after the
                            // gesture, not when its response arrives.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception Ex) {
            // The stack trace is logged twice, once rendered through a StringWriter and once
            // through Utilities.printErrorStack.
            StringWriter sw = new StringWriter();
            Ex.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + exceptionAsString);
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + Utilities.printErrorStack(Ex));
        }
        return view;
    }

    /**
     * Sets the three column titles to one below Sizes.textDataSize, e.g. 14 becomes 13 scaled
     * pixels; if a view is missing, the exception is logged and the titles after it keep their
     * layout size.
     */
    private void setTextSize(View view) {
        try {
            TextView imtitle_segment = (TextView) view.findViewById(R.id.imtitle_segment);
            imtitle_segment.setTextSize(Sizes.textDataSize - 1);
            TextView imtitle_trd = (TextView) view.findViewById(R.id.imtitle_trd);
            imtitle_trd.setTextSize(Sizes.textDataSize - 1);
            TextView imtitle_turnover_rs_lacs = (TextView) view.findViewById(R.id.imtitle_turnover_rs_lacs);
            imtitle_turnover_rs_lacs.setTextSize(Sizes.textDataSize - 1);
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any refresh still in its 2500 ms delay, so that runnable cannot start a task or
        // stop an indicator once the view is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Exceptions from the superclass teardown are logged rather than propagated.
        try {
            super.onDestroy();
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    private void showdebtMarketSummaryDataList(final String response) {
        try {
            // A malformed response or a missing "Date", "Status" or "_ObjMktSummary" key lands in
            // the outer catch, which only logs, so on a first load the list stays GONE.
            final JSONObject jsondata = new JSONObject(response);
            // Text equal to "null" in any letter case becomes an empty date part.
            String LastUpdate = (jsondata.getString("Date").equalsIgnoreCase("null")) ? "" : jsondata.getString("Date").toString();
            // Example: Status "Open" yields " | Open" after the date text, while "-" or "null"
            // leaves the date alone; the single | evaluates both comparisons.
            String msg = (jsondata.getString("Status").equalsIgnoreCase("null")) | (jsondata.getString("Status").equalsIgnoreCase("-")) ? "" : " | " + jsondata.getString("Status").toString();
            lbldatetime.setText(LastUpdate + msg);
            // Read as text and parsed separately, so text that is not a JSON array reaches the
            // inner catch rather than the outer one.
            String debtMarketSummaryDataList = jsondata.getString("_ObjMktSummary");
            JSONArray jsondebtmktsumlst = null;
            try {
                 // On failure the inner catch shows the placeholder and falls through with a null
                 // array, which the next check handles the same way.
                 jsondebtmktsumlst = new JSONArray(debtMarketSummaryDataList);
            } catch (JSONException e) {
                //No Data Found
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }

            // A null array, "[]" or zero length all give NoAdapter in a LinearLayoutManager; any
            // other array goes to the row adapter.
            if (jsondebtmktsumlst == null || jsondebtmktsumlst.toString().equals("[]") || jsondebtmktsumlst.length() == 0) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // Span count 1 lays the rows out in a single column.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                DebtMarketSummaryAdapter adapter = new DebtMarketSummaryAdapter(getActivity(), jsondebtmktsumlst);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(showdebtMarketSummaryDataList):" + Utilities.printErrorStack(ex));
        }
    }

    /**
     * Runs on the AsyncTask worker thread; the string it returns goes unchanged to onPostExecute.
     */
    private String getDebtMarketSummaryData() {
        Fetch f = new Fetch();
        return f.getDebtMarketSummaryData();
    }

    /**
     * Constructed on the main thread, so the constructor may change view visibility; each load
     * needs a new instance because an AsyncTask can be executed only once.
     */
    private class DownloadDebtMarketSummary extends AsyncTask<String, Void, String> {

        public DownloadDebtMarketSummary(boolean showprogress) {
            if (showprogress) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return getDebtMarketSummaryData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result skips parsing and shows the placeholder; a null result throws
                // here, is only logged, and leaves the spinner as it was.
                if (!result.equalsIgnoreCase("")) {
                    showdebtMarketSummaryDataList(result);
                } else {
                    //Error: No Data Found Display
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }
                // Reached after either branch, because showdebtMarketSummaryDataList catches its
                // own exceptions.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(App.TAG, "Error(DownloadDebtMarketSummary.DownloadGainers2):" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
