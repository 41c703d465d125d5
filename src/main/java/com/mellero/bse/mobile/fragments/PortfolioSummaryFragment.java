/*
 * Shows a one-row portfolio summary built from locally stored holdings and their freshly fetched
 * market data. On view creation, and again 2.5 seconds after each swipe-to-refresh,
 * getPortfolioSummeryData reads the holdings from HomeActivity.db and, when any exist, starts a
 * DownloadPortfolioData task. That task fetches one market-data string per holding off the main
 * thread. Its onPostExecute hides the progress bar and passes those strings, with the same holding
 * list, to loadPortAdapter. loadPortAdapter reduces them through PortfolioCalculation to a single
 * summary string that the adapter renders. Pending refresh callbacks are dropped in onDestroyView
 * so a delayed refresh does not run after the view is gone.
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
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.PortfolioAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.PortfolioCalculation;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * <h1>Portfolio Fragment</h1>
 * This Fragment class whose objects are to display PortfolioSummary data.
 */

public class PortfolioSummaryFragment extends Fragment {
    private RecyclerView recyclerview;
    private Context context;
    private ProgressBar mProgressBar;
    /**
     * One-entry label array handed to PortfolioAdapter alongside the computed summary string in
     * loadPortAdapter.
     */
    private String[] appPortfolio = {"App Portfolio"};
    private String[] strSplitData;
    /**
     * Obtained from App in onCreateView and used as the Context for every toast, so it stays null
     * until onCreateView has run.
     */
    private HomeActivity     actHome;
    /**
     * Bound to the looper of the thread that constructs the fragment; it carries only the delayed
     * swipe refreshes.
     */
    private final Handler refreshHandler = new Handler();

    public PortfolioSummaryFragment() { }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback and message, so a refresh posted less than
        // 2.5 s before the view was destroyed never runs.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_portfolio_summary, container, false);
        // Any exception below is logged and the inflated view is still returned, possibly with its
        // listeners not yet set.
        try {
            ImageView img_add = (ImageView)rootView.findViewById(R.id.img_addPortfolio);
            actHome   = App.getHomeActivity();
            context  =  rootView.getContext();
            recyclerview = (RecyclerView) rootView.findViewById(R.id.lv_portfolio);
            App.sendFirebaseAnalytics("Portfolio");
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar_list_portfolio);
            // SRC_ATOP keeps the spinner's own alpha shape but paints it in blue_2_0.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_2_0), android.graphics.PorterDuff.Mode.SRC_ATOP);

            // Fetch Data from SQL Light DB
            getPortfolioSummeryData();

            final SwipeRefreshLayout mSwipeRefreshLayout =
                    (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // The reload waits 2500 ms, then the refresh spinner is stopped at
                            // once; it does not wait for the started download to finish.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    getPortfolioSummeryData();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    });

            img_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        Bundle arg = new Bundle();
                        arg.putString("EditType", "Portfolio");
                        App.getHomeActivity().addFragment(101, arg);

                    } catch (Exception e) {
                        Log.e(App.TAG, "Error :img_add.setOnClickListener " + Utilities.printErrorStack(e));
                    }
                }
            });

        } catch(Exception e){
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(PortfolioSummaryFragment):" +  Utilities.printErrorStack(e));
        }

        return rootView;
    }

    /**
     * This method will read the Portfolio from SQL Light DB and start loading its market data.
     */
    public void getPortfolioSummeryData()  {
        try {
            // Two empty cases: a zero count gives "No scrip found", and a positive count with an
            // empty list gives the quantity message. Both hide the progress bar themselves because
            // no task is started to hide it.
            if(HomeActivity.db.getPortfolioCount() > 0) {
                List<PortfolioItem> portList = HomeActivity.db.getAllPortfolio();
                if (portList.size() > 0) {
                    // Each call creates a new task, so repeated refreshes can overlap.
                    new DownloadPortfolioData(portList).execute();
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(actHome, "You have to add quantity in scrip", Toast.LENGTH_SHORT).show();
                }
            } else{
                Toast.makeText(actHome, "No scrip found", Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
            }
        }catch(Exception e){
            Log.e(App.TAG, "Error(getPortfolioSummeryData):" +  Utilities.printErrorStack(e));
        }
    }

    /**
     * This AsyncTask class will load the data in a List in Background Thread.
     */
    private class DownloadPortfolioData extends AsyncTask<String, Void, String[]> {
        /**
         * Holding list captured at creation; result i in doInBackground is fetched for holding i
         * of this same list.
         */
        List<PortfolioItem> portList;
        public DownloadPortfolioData(List<PortfolioItem> portList) {
            this.portList = portList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches sequentially, one blocking call per holding, so the array order matches
         * portList. Any exception discards all results and returns null, which onPostExecute
         * reports as no data.
         */
        protected  String[]  doInBackground(String... urls) {
            try {
                String[] arrWatchData = new String[portList.size()];
                if (portList != null) {
                    Fetch service = new Fetch();
                    for (int i = 0; i < portList.size(); i++) {
                        arrWatchData[i] = service.getWatchListData(portList.get(i).getScripCode());
                    }
                }
                return arrWatchData;
            } catch(Exception e){
                Log.e(App.TAG, "Error(PortfolioSummaryFragment.doInBackground):" +  Utilities.printErrorStack(e));
                return null;
            }
        }

        protected void onPostExecute(String[] results) {
            try{
                // The bar is hidden first so that it disappears even when the handling below
                // throws.
                mProgressBar.setVisibility(View.GONE);
                // null comes from a failed download, and length 0 from an empty holding list.
                if (results == null || results.length == 0) {
                    Toast.makeText(actHome, "No data found", Toast.LENGTH_SHORT).show();
                } else {
                    loadPortAdapter(results, portList);
                }
            } catch(Exception e){
                Log.e(App.TAG, "Error(PortfolioSummaryFragment.onPostExecute):" + Utilities.printErrorStack(e));
            }
        }
    }

    /**
     * This method will calculate the Portfolio summary from the market data and show it in List.
     */
    public void loadPortAdapter(String[] arrData, List<PortfolioItem> portList) {
        try {
            PortfolioAdapter mAdapter;
            // An empty array shows the no-data toast instead of building an adapter.
            if (arrData.length > 0) {
                // PortfolioCalculation combines every per-scrip market string with the holdings
                // into one summary string for the adapter.
                String strLastRowData = new PortfolioCalculation().calculate(arrData, portList);
                Log.d(App.TAG, "strLastRowData:"+strLastRowData);
                // A one-column grid lays the rows out like a vertical list.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                mAdapter = new PortfolioAdapter(getActivity(), appPortfolio, strLastRowData);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(mAdapter)); // set the Animation Adapter
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(actHome, "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e){
            Log.e(App.TAG, "Error(PortfolioSummaryFragment.loadPortAdapter):" + Utilities.printErrorStack(e));
            System.out.println("Portfolio Inner fragmetnt Inside catch:101");
        }
    }

    /**
     * Exceptions from the superclass teardown are caught and logged instead of propagated.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch(Exception e){
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }
}
