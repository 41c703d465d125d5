/*
 * Shows the ETF watch list and keeps the header of the parent ETFFragment up to date. A background
 * AsyncTask fetches a JSON array string through Fetch. On the main thread the rows are sorted on
 * the totvol field, the first row's timestamp and market flag become the header text, and all rows
 * go to an animated ETFWatchAdapter, with a NoAdapter placeholder for an empty array. The first
 * load shows a spinner, and pull-to-refresh downloads again after a 2.5 second delay. The header
 * label is taken from ETFFragment's static field when the view is created.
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
import com.mellero.bse.mobile.adapter.ETFWatchAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 *
 * parent : ETFFragment.java
 * Child : ETFMktWatchFragment.java
 * adapter : ETFWatchAdapter.java
 */
public class ETFMktWatchFragment extends Fragment {

    private RecyclerView recyclerview;
    private ProgressBar mProgressBar;
    /**
     * Copied from ETFFragment's static field in onCreateView; setting text on it changes the
     * parent screen's header.
     */
    TextView lbldatetime;
    private Context context = null;

    /**
     * Both formatters are set to a fixed number of fraction digits in onCreateView: two here and
     * four for nF1.
     */
    private NumberFormat nF = NumberFormat.getInstance(new Locale("en_US"));
    private NumberFormat nF1 = NumberFormat.getInstance(new Locale("en_US"));
    /**
     * This key is passed to Utilities.sortJsonArray to order the rows before the header row is
     * picked.
     */
    final String totalVol = "totvol";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_etf_watch, container, false);
        try {
            //updating the header
            lbldatetime = ETFFragment.lbldatetime;

            // Minimum and maximum are equal, so values are always printed with exactly two
            // decimals, padded or rounded.
            nF.setMinimumFractionDigits(2);
            nF.setMaximumFractionDigits(2);

            // Likewise fixed at exactly four decimals.
            nF1.setMinimumFractionDigits(4);
            nF1.setMaximumFractionDigits(4);

            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            // The spinner is shown here and again by the first task's constructor, so it is
            // visible before any data arrives.
            mProgressBar.setVisibility(View.VISIBLE);

            settextsizes(rootView);
            //call 1st time
            new DownloadETFWatch(true).execute("");

            //************Swipe Refresh
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            // The swipe indicator colours are red, red and then green.
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.red_2_0, R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the data after a short delay, then collapses the swipe indicator.
                    Handler handler = new Handler();
                    // Created on the main thread in onRefresh, so the delayed download and the
                    // indicator reset both run there 2500 ms later. The indicator closes as soon
                    // as the task starts, not when it finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadETFWatch(false).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
            //******** End

        } catch (Exception e) {
            Log.e(App.TAG, "Error(EtfMktWatchFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    private void settextsizes(View rootview)
    {
        try
        {
            // All six column headings are set to one unit below the shared data size; a missing
            // view is logged rather than thrown.
            TextView imtitle_scrip = (TextView)rootview.findViewById(R.id.imtitle_scrip);
            TextView imtitle_ltp = (TextView)rootview.findViewById(R.id.imtitle_ltp);
            TextView imtitle_buyprice = (TextView)rootview.findViewById(R.id.imtitle_buyprice);
            TextView imtitle_trdqty = (TextView)rootview.findViewById(R.id.imtitle_trdqty);
            TextView imtitle_change = (TextView)rootview.findViewById(R.id.imtitle_change);
            TextView imtitle_selprice = (TextView)rootview.findViewById(R.id.imtitle_selprice);

            imtitle_scrip.setTextSize(Sizes.textDataSize-1);
            imtitle_ltp.setTextSize(Sizes.textDataSize-1);
            imtitle_buyprice.setTextSize(Sizes.textDataSize-1);
            imtitle_trdqty.setTextSize(Sizes.textDataSize-1);
            imtitle_change.setTextSize(Sizes.textDataSize-1);
            imtitle_selprice.setTextSize(Sizes.textDataSize-1);

        }catch (Exception e)
        {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }
    /**
     * Called only from doInBackground, so the fetch runs off the main thread.
     */
    private String getETFWatchData() {
        Fetch jf = new Fetch();
        return jf.getETFWatch();
    }
    private class DownloadETFWatch extends AsyncTask<String, Void, String> {

        /**
         * The constructor runs on the main thread, so it may show the spinner; true is passed only
         * for the first load.
         */
        public DownloadETFWatch(boolean showProgressBar) {
            if (showProgressBar) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... criteria) {
            return getETFWatchData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray json_data = new JSONArray(result);
                // An empty array skips the header update and shows the NoAdapter placeholder.
                if (json_data.length() != 0) {

                    // The array is replaced by the result of sorting on the totvol field. Row 0 of
                    // that sorted array supplies the header and is also the first row given to the
                    // adapter.
                    String dttm, prop, propflag;
                    //updating the header
                    json_data = Utilities.sortJsonArray(json_data, totalVol);

                    //header
                    dttm = json_data.getJSONObject(0).getString("dttm");
                    // Both fields are read with getString, so a missing key throws and ends in the
                    // catch below.
                    prop = json_data.getJSONObject(0).getString("mflag");
                    // An empty or null timestamp leaves the header unchanged, but the list is
                    // still filled.
                    if ((null != dttm) && !dttm.isEmpty()) {
                        // dttm is split on single spaces into date, time and AM/PM. Fewer than
                        // three parts throws on separated[2] and ends in the catch.
                        String[] separated = dttm.split("\\ ");
                        String[] housedate = separated[0].split("\\/");
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy", Locale.US);
                        Calendar calendar = Calendar.getInstance();
                        // The date part is month/day/year. Month M becomes Calendar index M-1
                        // because Calendar months start at 0, so 3 gives 2. set keeps the current
                        // time of day, but only the date part is formatted.
                        calendar.set(Integer.parseInt(housedate[2]), Integer.parseInt(housedate[0]) - 1, Integer.parseInt(housedate[1]));
                        SimpleDateFormat formattime = new SimpleDateFormat("HH:mm");
                        // 12-hour input is reformatted as 24-hour, e.g. "02:05:09 PM" becomes
                        // "14:05"; the AM/PM text is parsed with Locale.US to match the
                        // English markers in the data.
                        SimpleDateFormat parsetime = new SimpleDateFormat("hh:mm:ss a", Locale.US);
                        Log.d(App.TAG, "Date : " + separated[1] + " " + separated[2]);
                        Date dt = parsetime.parse(separated[1] + " " + separated[2]);
                        // A flag of "1" shows the open text, "0" shows the closed text, and any
                        // other value shows nothing.
                        if (prop.equals("1")) {
                            propflag = getResources().getString(R.string.marketsopen);
                        } else if (prop.equals("0")) {
                            propflag = getResources().getString(R.string.marketsclose);
                        } else {
                            propflag = "";
                        }
                        // The header reads as the formatted date, the 24-hour time and the market
                        // flag joined by " | "; with an unknown flag the text ends in " | " with
                        // nothing after it.
                        lbldatetime.setText(sdf.format(calendar.getTime()) + " | " + formattime.format(dt) + " | " + propflag);
                    }

                    // A one-column grid lays the rows out one per line, the same as the summary
                    // page.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1);
                    recyclerview.setLayoutManager(gridLayoutManager);
                    ETFWatchAdapter etfmktwatchadapter = new ETFWatchAdapter(getActivity(), json_data);
                    recyclerview.setAdapter(Animation.getAnimatedAdapter(etfmktwatchadapter));
                }
                else {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    recyclerview.setLayoutManager(linearLayoutManager);
                    NoAdapter noAdapter = new NoAdapter();
                    recyclerview.setAdapter(noAdapter);
                }
                // The list is made visible before the spinner is hidden, in both branches.
                recyclerview.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            catch (Exception e) {
                // This catch only hides the spinner: the list keeps whatever layout, adapter and
                // visibility it already had.
                Log.e(App.TAG, "Error(EtfMktWatchFragment.DownloadETFWatch2):" + Utilities.printErrorStack(e));
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
