/*
 * Loads the derivatives market summary once when the view is created and again on each
 * swipe-to-refresh, then shows it as a single-column list. DownloadMarketSummary calls
 * getMarketSummaryData (Fetch.getDerivativeSummary) off the main thread. Its onPostExecute cuts
 * the text at "<!" and hands it to showgetMarketSummaryDataList, which splits it into rows on '#'.
 * The rows, the progress bar and the RecyclerView are shared through the fragment's fields. The
 * inner task reaches them directly, so the views must be bound in onCreateView before any task is
 * created.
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
import com.mellero.bse.mobile.adapter.DerivativesMarketSummaryAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DerivativeMarketSummaryFragment extends Fragment
{
    private View rootView = null;
    private LinearLayout myview = null;
    private ProgressBar mProgressBar;

    private RecyclerView recyclerview;
    private Context context;
    private HomeActivity actHome;
    /**
     * Carries the delayed swipe-refresh runnables, so onDestroyView can drop any that are still
     * pending.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView()
    {
        // Removes pending refresh runnables so a delayed download is not started after this view
        // is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_deri_summary, container, false);

        try
        {
            // The views are bound before the first DownloadMarketSummary is created, because its
            // constructor and onPostExecute use recyclerview and mProgressBar.
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            context = view.getContext();

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            // Tints the indeterminate spinner with the accent color; SRC_ATOP keeps the drawable's
            // shape and replaces its color.
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);
            setTextSize(view);
            // The true flag hides the list until the first result arrives; the spinner stays
            // visible until onPostExecute.
            new DownloadMarketSummary(true).execute("");

            // Initialize Swipe Refresh
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Waits 2500 ms before downloading, then starts the task with false so the
                    // current list stays visible. The refresh indicator is cleared as soon as the
                    // task is queued, not when its data arrives.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadMarketSummary(false).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        }
        catch (Exception ex)
        {
            // Writes the stack trace into a string so the whole trace can go into one log entry.
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + result);
            Log.e(App.TAG, "Error(MarketSummaryFragment):" + Utilities.printErrorStack(ex));
        }
        return view;
    }

    /**
     * Sets each of the three column headers to one unit smaller than Sizes.textDataSize. If a
     * header view is absent, the resulting exception is logged and the remaining headers keep
     * their layout size.
     */
    private void setTextSize(View view)
    {
        try
        {
            TextView txtinst = (TextView) view.findViewById(R.id.imtitle_intrument);
            txtinst.setTextSize(Sizes.textDataSize - 1);

            TextView txtprice = (TextView) view.findViewById(R.id.imtitle_contracts);
            txtprice.setTextSize(Sizes.textDataSize - 1);

            TextView txttrdvol = (TextView) view.findViewById(R.id.imtitle_turnoverlabel1);
            txttrdvol.setTextSize(Sizes.textDataSize - 1);

        }
        catch(Exception ex)
        {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
        }
        catch (Exception ex)
        {
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }


    private void showgetMarketSummaryDataList(String result)
    {
        try
        {
            // The '#' is escaped because split takes a regex. For example, "A@1#B@2" gives two
            // rows, "A@1" and "B@2". An empty string gives one empty row. A string made only of
            // '#' gives a zero-length array, which takes the NoAdapter branch.
            String[] strArr = result.split("\\#");
            if(strArr != null && strArr.length != 0)
            {
                // A GridLayoutManager with a span count of 1 lays the rows out in one column.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                // The adapter gets the raw '#'-separated row strings. Splitting each row into
                // fields is left to the adapter.
                DerivativesMarketSummaryAdapter DerivativesMarketSummaryAdapter = new DerivativesMarketSummaryAdapter(getActivity(), strArr);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(DerivativesMarketSummaryAdapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
            else
            {
                // Shows the empty-state adapter when the split yields no rows.
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            Log.e(App.TAG, "Error(showgetMarketSummaryDataList):" + Utilities.printErrorStack(ex));
        }
    }


    private String getMarketSummaryData()
    {
        Fetch fetch = new Fetch();
        return fetch.getDerivativeSummary();
    }


    /**
     * Inner, non-static task, so it reads the enclosing fragment's view fields. doInBackground
     * runs on a worker thread, while the constructor and onPostExecute run on the thread that
     * creates the task, here the main thread.
     */
    private class DownloadMarketSummary extends AsyncTask<String, Void, String>
    {

        /**
         * Runs when the task is constructed, before execute. A true flag therefore hides the list
         * immediately for the initial load.
         */
        public DownloadMarketSummary(boolean _progressbar) {
            if(_progressbar) {
                recyclerview.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(String... urls)
        {
            return getMarketSummaryData();
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result)
        {

            try {
                if (result != null)
                {
                    // Cuts the response at the first "<!" so trailing markup is not split into
                    // rows. For example, "A@1#B@2<!--x" becomes "A@1#B@2". A response that
                    // starts with "<!" is cut to an empty string.
                    int pos = result.indexOf("<!");
                    if(pos>=0)
                    {
                        result = result.substring(0, pos);
                    }
                    showgetMarketSummaryDataList(result);
                }
                else {
                    // A null result leaves the list as it was; the spinner is still hidden below.
                    System.out.println("No Data Arrived");
                }
                // Reached for both null and non-null results, because showgetMarketSummaryDataList
                // catches its own exceptions.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                Log.e(App.TAG, "Error(DownloadMarketSummary.DownloadGainers2):" + Utilities.printErrorStack(ex));
            }

        }

        @Override
        protected void onPreExecute() {

        }

    }
}
