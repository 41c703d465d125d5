/*
 * Shows a list from the response of Fetch.getEBPData in a RecyclerView, headed by a date and
 * status label. onCreateView binds the views and starts a DownloadEBP task. The task fetches in
 * the background, and its onPostExecute passes a non-empty result to showgetEbpDataList. That
 * method builds an EBPAdapter over the "_ObjEBP" array, or falls back to a NoAdapter when the
 * array is missing, unparseable or empty. Swipe-to-refresh queues another download after a delay
 * on refreshHandler, and onDestroyView drops any queued run.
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
import com.mellero.bse.mobile.adapter.EBPAdapter;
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

public class DebtEBPFragment extends Fragment {

    private View rootView = null;
    private LinearLayout myview = null;
    private HomeActivity actHome;
    private ProgressBar mProgressBar;
    private Context context;
    private RecyclerView recyclerview;
    private TextView lbldatetime;
    /**
     * This handler holds the delayed refresh runnables so that onDestroyView can remove them all
     * in one call.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_ebp_dept, container,
                false);
        try {
            // The list must be bound before DownloadEBP is constructed below, because that
            // constructor hides it.
            recyclerview =(RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            // true hides the list until the first response arrives. A refresh passes false, so the
            // current list stays on screen while new data loads.
            new DownloadEBP(true).execute("");
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // The download starts after 2500 ms, and the swipe indicator is cleared at
                    // that moment rather than when the data arrives.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadEBP(false).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + sw);
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    private void setTextSize(View rootView) {
        // Each of the three header labels is set one unit below Sizes.textDataSize. If any id is
        // absent, the resulting exception skips the remaining labels and is only logged.
        try {
            TextView imtitle_intrument = (TextView) rootView.findViewById(R.id.imtitle_intrument);
            imtitle_intrument.setTextSize(Sizes.textDataSize - 1);
            TextView imtitle_contracts = (TextView) rootView.findViewById(R.id.imtitle_contracts);
            imtitle_contracts.setTextSize(Sizes.textDataSize - 1);
            TextView imtitle_turnover = (TextView) rootView.findViewById(R.id.imtitle_turnoverlabel1);
            imtitle_turnover.setTextSize(Sizes.textDataSize - 1);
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


    private void showgetEbpDataList(String result) {
        try {
            final JSONObject json = new JSONObject(result);
            // Here a "null" date becomes an empty string, not the "-" used on the details screen.
            // So Date "null" with Status "S" shows " | S", starting with the separator.
            String date = json.getString("Date").equalsIgnoreCase("null") ? "" : json.getString("Date");
            String status = (json.getString("Status").equalsIgnoreCase("null") | json.getString("Status").equalsIgnoreCase("-")) ? "" : " | " + json.getString("Status");
            lbldatetime.setText(date + status);

            // The nested array comes back as JSON text and is parsed again. If that parse fails,
            // the placeholder adapter is shown and the method returns.
            String _listjson = json.getString("_ObjEBP");
            JSONArray jsonarray = null;
            try {
                jsonarray = new JSONArray(_listjson);

            } catch (JSONException e) {
                // Setting the list visible matters here: the first load hid it, and without this
                // line it would stay hidden after a bad response.
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
                e.printStackTrace();
                return;
            }

            if (jsonarray.toString().equals("[]") || jsonarray.length() == 0) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // A GridLayoutManager with a span count of 1 lays items out in a single vertical
                // column. The adapter is passed through Animation.getAnimatedAdapter before it is
                // attached.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                EBPAdapter recyclerAdapter = new EBPAdapter(getActivity(), jsonarray);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(recyclerAdapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgetEbpDataList):" + Utilities.printErrorStack(e));
        }
    }

    //Call API
    private String getEBPData() {
        // This is called from doInBackground, so the fetch runs off the main thread.
        return new Fetch().getEBPData();
    }

    private class DownloadEBP extends AsyncTask<String, Void, String> {
        /**
         * The constructor runs on the caller's thread before execute, which in this class is the
         * main thread, so it may change view visibility.
         */
        public DownloadEBP(boolean isLazyLoad) {
            if(isLazyLoad){
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            String output = getEBPData();
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty response also gets the placeholder adapter and is made visible, so the
                // list is never left hidden after the first load.
                if (!result.equalsIgnoreCase("")) {
                    showgetEbpDataList(result);
                } else {
                    System.out.println("No Data Arrived");
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }
                // The spinner is hidden after either branch. showgetEbpDataList catches its own
                // exceptions, so parse errors do not keep it visible.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadEBP.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }
}
