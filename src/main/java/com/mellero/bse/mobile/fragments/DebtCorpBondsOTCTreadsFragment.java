/*
 * Shows corporate bond OTC trades. A background task fetches a JSON response; its "date" and
 * "Status" fields fill a header label, and its "_CorporateBonds" array is given to
 * CorpBondOtcAdapter in the RecyclerView. A NoAdapter placeholder is shown instead when the
 * response is empty or the array is missing or empty. Pull-to-refresh runs the same download after
 * a 2.5 second delay through refreshHandler, whose pending runnables are cleared in onDestroyView.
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
import com.mellero.bse.mobile.adapter.CorpBondOtcAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * This Fragment shows Debt Corporate Bonds OTC Trades
 *
 */

public class DebtCorpBondsOTCTreadsFragment extends Fragment {
private View rootView = null;
private RecyclerView recyclerview;

private TextView lbldatetime;
private HomeActivity actHome;
private LinearLayout myview = null;
private Context context;
private ProgressBar mProgressBar;
/**
 * Delayed refresh runnables are posted here so onDestroyView can cancel them.
 */
private final Handler refreshHandler = new Handler();

@Override
public void onDestroyView() {
    // Drops a refresh still waiting out its delay so it does not run against a destroyed view.
    refreshHandler.removeCallbacksAndMessages(null);
    super.onDestroyView();
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                         Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_corp_bond_otc_tread, parent, false);
        try {
                recyclerview = rootView.findViewById(R.id.recyclerview);

                context = rootView.getContext();
                ///add Progress Bar
                mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
                // Tints the spinner with the accent colour; it is hidden in onPostExecute.
                mProgressBar.getIndeterminateDrawable().setColorFilter (ContextCompat.getColor(context, R.color.colorAccent),PorterDuff.Mode.SRC_ATOP );
                mProgressBar.setVisibility(View.VISIBLE);

                lbldatetime = rootView.findViewById(R.id.lbldatetime);
                // true hides the list until the first result has been processed.
                new DownloadCorpBondsTreads(true).execute("");
                //////////////////////////////////////////////
                //   REFRESH
                //////////////////////////////////////////////
                final SwipeRefreshLayout mSwipeRefreshLayout =  rootView.findViewById(R.id.swipe_container);
                mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);
                // Here a Listener is  used
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        public void onRefresh() {
                                // The download starts 2500 ms after the swipe, and the indicator
                                // clears as soon as it starts.
                                refreshHandler.postDelayed(new Runnable() {
                                        public void run() {
                                                new DownloadCorpBondsTreads(false).execute("");
                                                // Hide the refresh indicator
                                                mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                }, 2500);

                        }
                });
        } catch (Exception e) {
                // The stack trace is written into a string through a PrintWriter so it fits in one
                // log entry.
                final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                Log.e(App.TAG,"Error(DebtCorpBondsOTCTreadsFragment):"+ result);

                Log.e(App.TAG,"Error(DebtCorpBondsOTCTreadsFragment):"+ Utilities.printErrorStack(e));
        }

        return rootView;
}
/**
 * Each label is one unit smaller than Sizes.textDataSize. A missing id throws, which is caught and
 * leaves the remaining labels unchanged.
 */
private void setTextSize(View view) {
        try {
                TextView tv;

                tv = (TextView) view.findViewById(R.id.imtitle_intrument);
                tv.setTextSize(Sizes.textDataSize-1);

                tv = (TextView) view.findViewById(R.id.imtitle_contracts);
                tv.setTextSize(Sizes.textDataSize-1);

                tv = (TextView) view.findViewById(R.id.imtitle_turnoverlabel1);
                tv.setTextSize(Sizes.textDataSize-1);

        } catch (Exception ex) {
                Log.e(App.TAG,"Error(settextsizes):"+ Utilities.printErrorStack(ex));
        }
}

@Override
public void onDestroy() {
        try {
                // Only the framework teardown runs here; any exception it throws is logged.
                super.onDestroy();
        } catch (Exception e) {
                Log.e(App.TAG,"Error(onDestroy):"+ e.toString());
        }
}

private void showgetCorpBondsDataList(String data){
        try {
                JSONObject reader = new JSONObject(data);
                // The literal text "null" becomes empty. A missing key throws JSONException, which
                // ends the method at the outer catch and leaves the list as it was.
                String dateStr = reader.getString("date").equalsIgnoreCase("null") ? "" : reader.getString("date");
                // Both checks are always evaluated, since the operator is the non-short-circuit |.
                // With date "D" and Status "S" the label reads "D | S"; with Status "-" or "null"
                // it reads "D".
                String putTime = reader.getString("Status").equalsIgnoreCase("null") | reader.getString("Status").equalsIgnoreCase("-")  ? "" : " | "+reader.getString("Status") ;
                lbldatetime.setText(dateStr+putTime);

                JSONArray gainersJSONData;
                try {
                        // The array is stored as text under "_CorporateBonds" and parsed
                        // separately. A missing key or non-array text shows the placeholder, and
                        // gainersJSONData becomes null.
                        gainersJSONData = new JSONArray(reader.getString("_CorporateBonds"));
                }catch (JSONException ex){
                        recyclerview.setLayoutManager(new LinearLayoutManager(context));
                        recyclerview.setAdapter(new NoAdapter());
                        recyclerview.setVisibility(View.VISIBLE);
                        gainersJSONData=null;
                        ex.printStackTrace();
                }
                // A null or empty array shows the placeholder. An empty array satisfies both the
                // "[]" check and the length check.
                if (gainersJSONData == null || gainersJSONData.toString().equals("[]") || gainersJSONData.length()==0){
                        recyclerview.setLayoutManager(new LinearLayoutManager(context));
                        recyclerview.setAdapter(new NoAdapter());
                        recyclerview.setVisibility(View.VISIBLE);
                }
                else
                {
                        /// set the adapter
                        recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                        // The adapter takes the parsed array at construction and is wrapped by
                        // Animation.getAnimatedAdapter.
                        CorpBondOtcAdapter mAdapter = new CorpBondOtcAdapter(getActivity(),gainersJSONData);
                        recyclerview.setAdapter(Animation.getAnimatedAdapter(mAdapter));
                        recyclerview.setVisibility(View.VISIBLE);

                }

        } catch (Exception e) {
                Log.e(App.TAG,"Error(showdebtMarketSummaryDataList):"+ Utilities.printErrorStack(e));
        }
}

///get Corporate Bonds trades data from server
private String getCorpBondsTreadsData(){
        Fetch fetch = new Fetch();
        return fetch.getCorpBondsTreadsData();
}


/**
 * Downloads Corporate Bonds trades in the background
 */
private  class DownloadCorpBondsTreads extends AsyncTask<String, Void, String> {
        /**
         * @param isInitial hides the list while the first load runs
         */
        public DownloadCorpBondsTreads(boolean isInitial) {
                if (isInitial) {
                        recyclerview.setVisibility(View.GONE);
                }
        }
        /**
         * Runs on a background thread; the fetched text goes to onPostExecute on the UI thread.
         */
        protected String doInBackground(String... params) {
                return getCorpBondsTreadsData();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
                try {
                        // An empty response shows the placeholder directly; any other text goes to
                        // the JSON parser.
                        if (!result.equalsIgnoreCase("") ) {
                                showgetCorpBondsDataList(result);
                        } else {
                                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                                recyclerview.setAdapter(new NoAdapter());
                                recyclerview.setVisibility(View.VISIBLE);
                        }

                        // An exception thrown earlier in this method skips this line and leaves
                        // the spinner visible.
                        mProgressBar.setVisibility(View.GONE);

                }  catch (Exception e) {
                        Log.e(App.TAG,"Error(DownloadCorpBondsTreads.DownloadGainers2):"+ Utilities.printErrorStack(e));
                }
        }
}
}
