/*
 * Lists the stocks at a 52-week high, using text fetched by Fetch.get52WeekHigh on a worker
 * thread. onCreateView tints and shows the spinner, shrinks the column headers and starts
 * DownloadEquity52WeekHighData with showProgress true, which keeps the list hidden until data
 * arrives. onPostExecute cuts the response at the first "<!" and passes it to
 * showEquity52WeekHighList. That method splits the text on '#' into one string per row and binds
 * those rows to an adapter. Pull-to-refresh waits 2.5 seconds on refreshHandler and then runs a
 * new task that leaves the current list visible. onDestroyView removes any refresh still waiting.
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
import com.mellero.bse.mobile.adapter.Equity52WeekHighLowAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Equity52WeekHighFragment extends Fragment
{
    private View rootView = null;
    private LinearLayout myview = null;
    private RecyclerView recyclerview;
    private Context context;
    private ProgressBar mProgressBar;
    private HomeActivity actHome;
    /**
     * Bound to the looper of the thread that constructs the fragment. It holds the delayed refresh
     * runnable posted from onRefresh.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView()
    {
        // A null token removes every pending callback. A refresh posted less than 2500 ms earlier
        // therefore never runs against the destroyed view.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public Equity52WeekHighFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
		View rootView = inflater.inflate(R.layout.frag_equity_52_wk_high, container, false);
        try
        {
            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();

            mProgressBar = (ProgressBar)rootView.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            // Stays visible until onPostExecute hides it, whether or not data arrives.
            mProgressBar.setVisibility(View.VISIBLE);

            TextView imtitle_scrip = (TextView) rootView.findViewById(R.id.imtitle_scrip);
            TextView imtitle_52wk_low = (TextView) rootView.findViewById(R.id.imtitle_52wk_low);
            TextView imtitle_ltp = (TextView) rootView.findViewById(R.id.imtitle_ltp);

            // Each header is drawn one unit smaller than the shared data text size in Sizes.
            imtitle_scrip.setTextSize(Sizes.textDataSize - 1);
            imtitle_52wk_low.setTextSize(Sizes.textDataSize - 1);
            imtitle_ltp.setTextSize(Sizes.textDataSize - 1);

            // true hides the list during the first load. doInBackground ignores the "" argument.
            new DownloadEquity52WeekHighData(true).execute( "");
            // Declared final so the delayed runnable can stop its refresh indicator.
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refreshHandler.postDelayed(new Runnable() {
                                public void run() {
                                    // Actions to do after 2.5 seconds
                                    new DownloadEquity52WeekHighData(false).execute( "");
                                    // Runs right after execute, so the swipe indicator stops as
                                    // soon as the new task starts, without waiting for its result.
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);


                        }
                    }
            );

        } catch(Exception e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(App.TAG, "Error(Equity52WeekkHighFragment):" + sw);

            Log.e(App.TAG, "Error(Equity52WeekkHighFragment):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            Log.d(App.TAG, "onResume : 52 Week High");
        } catch (Exception e)
        {
			Log.d(App.TAG, "onResume : " + Utilities.printErrorStack(e));
		}
	}

    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
        } catch (Exception e)
        {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }

    }

	/**
	 * Splits the trimmed response on '#', one element per row, so "A#B" gives two rows. split
	 * drops trailing empty strings, so length 0 occurs only when the text is nothing but '#'
	 * characters, as in "##". An empty string gives one empty element and goes to the adapter
	 * branch.
	 */
	private void showEquity52WeekHighList(String data)
	{
		try
        {
            String[] stocks = data.split("\\#");
            if (stocks == null || stocks.length == 0)
            {
                // The empty case uses a plain linear layout with NoAdapter in place of the stock
                // rows.
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            }else
            {
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
				// Passes 0 as the third argument; the 52-week-low screen passes 1 to the same
				// adapter.
				Equity52WeekHighLowAdapter eq52WeekHighLowAdapter = new Equity52WeekHighLowAdapter(getActivity(), stocks, 0);
				// Wraps the adapter with Animation.getAnimatedAdapter before attaching it.
				recyclerview.setAdapter(Animation.getAnimatedAdapter(eq52WeekHighLowAdapter));
                recyclerview.setVisibility(View.VISIBLE);
			}
		} catch (Exception e)
        {
			Log.e(App.TAG, "Error(showEquity52WeekHighList):" + Utilities.printErrorStack(e));
        }
	}

	private class DownloadEquity52WeekHighData extends AsyncTask<String, Void, String>
	{
	    /**
	     * Runs on the caller's thread while the task is being built, so with showProgress true the
	     * list is hidden before any background work starts. A refresh passes false and keeps the
	     * old rows on screen.
	     */
	    public DownloadEquity52WeekHighData(boolean showProgress)
        {
            if (showProgress)
            {
                recyclerview.setVisibility(View.GONE);
            }
        }
		@Override
		protected String doInBackground(String... params)
        {
			// Runs on the AsyncTask worker thread, so the network fetch does not block the UI.
			return getEquity52WeekHighData();
		}

		@Override
		protected void onPostExecute(String response)
        {
            try
            {
                // On a null response nothing is rebound. After a first load the list therefore
                // stays hidden; after a refresh the old rows remain.
                if (response != null)
                {
                    // Cuts the response at the first "<!", so "A#B<!x" becomes "A#B". A match at
                    // index 0 cuts the whole response, leaving it empty.
                    int pos_dot = response.indexOf("<!");
                    if (pos_dot >= 0)
                    {
                        response = response.substring(0, pos_dot);
                    }

                    showEquity52WeekHighList(response);
                } else
                {
                    System.out.println("No Data Arrived");
                }

                // Reached for null and non-null responses alike. After a refresh the spinner is
                // already hidden, so this has no visible effect.
                mProgressBar.setVisibility(View.GONE);
            }catch (Exception e)
            {
                Log.e(App.TAG, "Error(Equity52WeekHighFragment):" + Utilities.printErrorStack(e));
            }
		}

		@Override
		protected void onPreExecute()
        {
		}
	}

	/**
	 * Builds a new Fetch for each call; it is called only from doInBackground, off the main
	 * thread.
	 */
	private String getEquity52WeekHighData()
    {
	    Fetch fetch = new Fetch();
		return fetch.get52WeekHigh();
	}
}
