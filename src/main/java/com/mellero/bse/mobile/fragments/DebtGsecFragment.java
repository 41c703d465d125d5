/*
 * Lists rows from the wholesale part of a G-sec reply in a RecyclerView. onCreateView shows a
 * tinted spinner and starts DownloadGsec, which hides the list and calls Fetch.getGsecData on a
 * worker thread. On the main thread, it passes a non-empty reply to showgetGsecDataList. That
 * method reads a date and status header from a JSON object and parses its _objDebt_wholesale value
 * as an array. It then installs a GsecAdapter wrapped by Animation.getAnimatedAdapter, or a
 * NoAdapter placeholder when the rows are empty, malformed or missing. Pull-to-refresh repeats the
 * download 2.5 seconds later through refreshHandler, which onDestroyView clears.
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
import com.mellero.bse.mobile.adapter.GsecAdapter;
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

public class DebtGsecFragment extends Fragment {
    private ProgressBar mProgressBar;
    private View rootView = null;
    private LinearLayout myview = null;
    private HomeActivity actHome;
    private Context context;
    private RecyclerView recyclerview;
    private TextView lbldatetime;
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public DebtGsecFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_gsec_dept, container, false);
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = view.findViewById(R.id.myprogressbar);
            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);

            // Colors the spinner with the accent color through ContextCompat; it stays visible
            // until onPostExecute hides it.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);

            // Passing true hides the list in the task constructor, so the spinner shows alone
            // during the first load. Refreshes pass false and keep the current list visible.
            new DownloadGsec(true).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The new task starts 2.5 seconds after the pull and the indicator
                            // clears at once; the spinner is not shown again for a refresh.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadGsec(false).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );
        } catch (Exception e) {
            // The same failure is logged twice, once with the raw trace collected in sw and once
            // through Utilities.printErrorStack.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + sw);
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    /**
     * Sets three column headers one step below Sizes.textDataSize, so 15 becomes 14. A missing
     * view id throws and is logged, leaving the headers after it at their layout size.
     */
    private void setTextSize(View rootView) {
        try {

            TextView label = (TextView) rootView.findViewById(R.id.imtitle_intrument);
            label.setTextSize(Sizes.textDataSize - 1);

            label = (TextView) rootView.findViewById(R.id.imtitle_contracts);
            label.setTextSize(Sizes.textDataSize - 1);


            label = (TextView) rootView.findViewById(R.id.imtitle_turnoverlabel1);
            label.setTextSize(Sizes.textDataSize - 1);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * The reply must be a JSON object, not an array. Date and Status sit at its top level, and the
     * rows sit under _objDebt_wholesale.
     */
    private void showgetGsecDataList(String oldResponce) {
        JSONArray jsonobjectOld = null;
        try {
            JSONObject jObject = new JSONObject(oldResponce);
            String Date = ((jObject.getString("Date").equalsIgnoreCase("null") ? "" : jObject.getString("Date")));
            // Status is appended after " | " unless it is the literal "null" or "-", in which case
            // the label shows the date alone. The single | evaluates both comparisons but gives
            // the same result as ||.
            String Status = ((jObject.getString("Status").equalsIgnoreCase("null") | jObject.getString("Status").equalsIgnoreCase("-") ? "" : " | " + jObject.getString("Status")));
            lbldatetime.setText(Date + Status);

            // getString returns a nested array as its JSON text, which is then parsed back into a
            // JSONArray.
            String wholesale = jObject.getString("_objDebt_wholesale");
            try {
                jsonobjectOld = new JSONArray(wholesale);
            } catch (JSONException e) {
                // A wholesale value that is not an array switches to NoAdapter with a linear
                // layout and returns before the adapter path.
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
                e.printStackTrace();
                return;
            }

            if (jsonobjectOld.toString().equals("[]") || jsonobjectOld.length() == 0) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // A one-column GridLayoutManager lays the rows out like a vertical list.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                GsecAdapter msm = new GsecAdapter(getActivity(), jsonobjectOld);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(msm));
                recyclerview.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Other failures, such as a missing Date, Status or _objDebt_wholesale key, fall back
            // to the same NoAdapter view. lbldatetime may already show the new header if only a
            // later step failed.
            recyclerview.setLayoutManager(new LinearLayoutManager(context));
            recyclerview.setAdapter(new NoAdapter());
            recyclerview.setVisibility(View.VISIBLE);
            Log.e(App.TAG, "Error(showgetGsecDataList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Called only from doInBackground, so the Fetch call runs off the main thread.
     */
    private String getGsecData() {
        Fetch fet = new Fetch();
        return fet.getGsecData();
    }

    private class DownloadGsec extends AsyncTask<String, Void, String> {


        /**
         * Passing true hides the list until showgetGsecDataList or the empty-reply branch makes it
         * visible again.
         */
        public DownloadGsec(boolean showDialog) {
            if (showDialog) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            return getGsecData();
        }

        protected void onPostExecute(String result) {
            try {
                // The spinner is hidden both before the data is shown and after the if, so every
                // path that does not throw ends with it gone. A null result throws and is only
                // logged.
                if (!result.equalsIgnoreCase("")) {
                    mProgressBar.setVisibility(View.GONE);
                    showgetGsecDataList(result);
                } else {
                    // An empty reply swaps in the NoAdapter placeholder, so a refresh that returns
                    // nothing replaces the rows shown before.
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadGsec.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }

    }

}
