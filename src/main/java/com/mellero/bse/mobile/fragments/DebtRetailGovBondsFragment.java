/*
 * Loads a JSON document from Fetch.getRetailGovBondsData on an AsyncTask and shows the rows under
 * "lstDebtRetails" in a one-column RecyclerView, with a label built from "Date" and "Status".
 * onCreateView starts the first load with the list hidden and a tinted spinner showing. A
 * swipe-to-refresh gesture waits 2.5 seconds on refreshHandler, then starts another load that
 * keeps the current rows visible. onPostExecute hands any non-empty response to
 * showgetRetailGovBondsDataList, which installs either RetailGovBondsAdapter or NoAdapter, and
 * then hides the spinner. onDestroyView discards refreshes still waiting on their delay.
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
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.adapter.RetailGovBondsAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebtRetailGovBondsFragment extends Fragment {
    /**
     * Hidden by a task built with showprogress true and made VISIBLE by whichever branch handles
     * the result; its visibility also decides whether a parse error shows the placeholder.
     */
    private RecyclerView recyclerview;
    /**
     * Context of the inflated view, used for the spinner tint and for the layout managers created
     * after each load.
     */
    private Context context;
    /**
     * Shown only before the first load; onPostExecute hides it and nothing here shows it again.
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
    public void onDestroyView() {
        // Removes any refresh still in its 2500 ms delay, so it cannot start a task or stop an
        // indicator after the view is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_retail_gov_bonds_dept, container, false);

        // If any step throws, the catch only logs and the view is still returned, but any later
        // steps, such as the download or the swipe listener, are skipped.
        try {
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            // SRC_ATOP keeps the spinner drawable's shape and replaces its colour with
            // colorAccent.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            // True hides the list in the task constructor, so only the spinner shows until the
            // result arrives; doInBackground ignores the string argument.
            new DownloadRetailGovBonds(true).execute("");
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Reload the data after a short delay and stop the refresh indicator.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            // False leaves the current rows visible until the new response
                            // replaces them.
                            new DownloadRetailGovBonds(false).execute("");
                            // The indicator stops when the reload starts, about 2500 ms after the
                            // gesture, not when its data arrives.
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
            Log.e(App.TAG, "Error(DebtRetailGovBondsFragment):" + exceptionAsString);
            Log.e(App.TAG, "Error(DebtRetailGovBondsFragment):" + Utilities.printErrorStack(Ex));
        }

        return view;
    }

    private void setTextSize(View view) {
        try {
            TextView txt1 = (TextView) view.findViewById(R.id.imtitle_intrument);
            txt1.setTextSize(Sizes.textDataSize - 1);

            TextView txt2 = (TextView) view.findViewById(R.id.imtitle_contracts);
            txt2.setTextSize(Sizes.textDataSize - 1);

            TextView txt3 = (TextView) view.findViewById(R.id.imtitle_turnoverlabel1);
            txt3.setTextSize(Sizes.textDataSize - 1);
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Exceptions from the superclass teardown are logged rather than propagated.
            super.onDestroy();
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    /**
     * Expects an object with "Date", "Status" and "lstDebtRetails". Errors are logged here; a
     * hidden list then shows the placeholder, otherwise the label and list keep their previous state.
     */
    private void showgetRetailGovBondsDataList(final String response) {
        try {

            final JSONObject jsondata = new JSONObject(response);
            // Text equal to "null" in any letter case becomes an empty date part.
            String LastUpdate = (jsondata.getString("Date").equalsIgnoreCase("null")) ? "" : jsondata.getString("Date").toString();
            // Example: Status "Open" appends " | Open" to the date text, while "-" or "null"
            // appends nothing; the single | evaluates both comparisons.
            String msg = (jsondata.getString("Status").equalsIgnoreCase("null")) | (jsondata.getString("Status").equalsIgnoreCase("-")) ? "" : " | " + jsondata.getString("Status").toString();
            lbldatetime.setText(LastUpdate +  msg);
            // Read as text and parsed separately, so text that is not a JSON array reaches the
            // inner catch instead of the outer one.
            String RetailGovBondsList = jsondata.getString("lstDebtRetails");
            JSONArray jsonRetailGovBondsList = null;
            try {
                // On failure the inner catch shows the placeholder and returns, so the array is
                // never null in the checks below.
                jsonRetailGovBondsList = new JSONArray(RetailGovBondsList);
            } catch (JSONException e) {
                //No Data Found
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
                e.printStackTrace();
                return;
            }

            // "[]" and zero length both give NoAdapter in a LinearLayoutManager; any other array
            // goes to RetailGovBondsAdapter.
            if (jsonRetailGovBondsList.toString().equals("[]") || jsonRetailGovBondsList.length() == 0) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                // Span count 1 lays the rows out in a single column.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                RetailGovBondsAdapter adapter = new RetailGovBondsAdapter(getActivity(), jsonRetailGovBondsList);
                // The row adapter is wrapped by Animation.getAnimatedAdapter before it is set.
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(showgetRetailGovBondsDataList):" + Utilities.printErrorStack(ex));
            if (recyclerview.getVisibility() != View.VISIBLE) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread; the string it returns goes unchanged to onPostExecute.
     */
    private String getRetailGovBondsData() {
        Fetch f = new Fetch();
        return f.getRetailGovBondsData();
    }

    /**
     * Constructed on the main thread, so the constructor may change view visibility; each load
     * needs a new instance because an AsyncTask can be executed only once.
     */
    private class DownloadRetailGovBonds extends AsyncTask<String, Void, String> {

        public DownloadRetailGovBonds(boolean showprogress) {
            if (showprogress) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return getRetailGovBondsData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty result skips parsing and shows the placeholder; a null result throws
                // here, is only logged, and leaves the spinner as it was.
                if (!result.equalsIgnoreCase("")) {
                    showgetRetailGovBondsDataList(result);
                } else {
                    //Error: No Data Found Display
                    recyclerview.setLayoutManager(new LinearLayoutManager(context));
                    recyclerview.setAdapter(new NoAdapter());
                    recyclerview.setVisibility(View.VISIBLE);
                }
                // Reached after either branch, because showgetRetailGovBondsDataList catches its
                // own exceptions, so the spinner disappears only once the list or placeholder is
                // in place.
                mProgressBar.setVisibility(View.GONE);

            } catch (Exception ex) {
                Log.e(App.TAG, "Error(DownloadRetailGovBonds.DownloadGainers2):" + Utilities.printErrorStack(ex));
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
