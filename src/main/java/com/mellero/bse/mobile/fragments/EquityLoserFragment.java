/*
 * Shows a single-column list built from the text that Fetch.getLosers returns, loading when the
 * view is created and again after each swipe-to-refresh. onCreateView sets the title size, hides
 * the list container and starts a DownloadLoser task. Its doInBackground calls getLosersData off
 * the UI thread, and its onPostExecute trims the text, passes it to showLoserList, then hides the
 * spinner and reveals the container. showLoserList splits on '#' and installs either a NoAdapter
 * or an animated EquityLoserAdapter. onDestroyView removes any refresh still waiting in
 * refreshHandler.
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
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.EquityLoserAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

public class EquityLoserFragment extends Fragment {

    private View rootView = null;
    private RecyclerView recyclerview;
    private ProgressBar mProgressBar;
    /**
     * Container around the list, kept GONE from creation until the first task finishes, whatever
     * that task returns.
     */
    private LinearLayout myview;
    private Context context = null;
    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * fragment, and the delayed refresh runs there.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Drops a refresh still inside its 2500 ms delay, so it does not start a task after the
        // view is gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_equity_loser, container, false);

        try {

            // Needs rootView, so it must come after the inflate; it catches its own errors, so a
            // missing title does not stop the setup below.
            setTextSize();

            recyclerview = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            context = rootView.getContext();

            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);

            myview = (LinearLayout) rootView.findViewById(R.id.layoutlistview);

            mProgressBar.setVisibility(View.VISIBLE);
            // Until onPostExecute swaps them, the spinner shows on its own.
            myview.setVisibility(View.GONE);
            new DownloadLoser(true).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Starts the reload 2500 ms after the pull and stops the indicator at
                            // that moment, not when data arrives; false leaves the spinner as it
                            // is.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadLoser(false).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);

                        }
                    }
            );
        } catch (Exception e) {
            Log.e(App.TAG, "Error(EquityLoserFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Log.d(App.TAG, "onResume : Losers");
        } catch (Exception e) {
            Log.d(App.TAG, "onResume : " + Utilities.printErrorStack(e));
        }
    }

    private void setTextSize() {
        try {
            TextView tvTitle = (TextView) rootView.findViewById(R.id.imtitle);
            // setTextSize(float) takes scaled pixels, so if Sizes.textDataSize is 14 the title
            // becomes 13sp.
            tvTitle.setTextSize(Sizes.textDataSize - 1);
        } catch (final Exception e) {
            Log.e(App.TAG, "Error(setTextSize):" + Utilities.printErrorStack(e));
        }
    }

    private String getLosersData() {
        Fetch fetch = new Fetch();
        return fetch.getLosers();
    }

    private void showLoserList(final String data) {

        try {
            // "A#B" gives two rows, "#" gives none because trailing empty pieces are dropped, and
            // "" gives one empty element, so both the length and isEmpty checks are needed to
            // reach NoAdapter.
            String[] data1 = data.split("\\#");
            if (data1 == null || data1.length == 0 || data.isEmpty()) {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter());
                recyclerview.setVisibility(View.VISIBLE);
            } else {
                recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
                // The adapter gets the activity and the split pieces, and Animation wraps it
                // before the RecyclerView receives it.
                EquityLoserAdapter adapter = new EquityLoserAdapter(getActivity(), data1);
                recyclerview.setAdapter(Animation.getAnimatedAdapter(adapter));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showLoserList):" + Utilities.printErrorStack(e));
        }
    }

    private class DownloadLoser extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * true shows the spinner again, though onCreateView already made it visible; refreshes
         * pass false and leave it unchanged.
         */
        public DownloadLoser(boolean isShowProgressBar) {
            if (isShowProgressBar) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; a null result reaches onPostExecute and skips
            // showLoserList.
            String loserData = getLosersData();
            return loserData;
        }

        @Override
        protected void onPostExecute(String loserData) {
            try {
                if (loserData != null) {
                    // Cut off any markup that follows the data
                    int iErrorStart = loserData.indexOf("<!");
                    // Cuts wherever markup starts. "X#Y<!z" becomes "X#Y", while text starting
                    // with "<!" becomes empty.
                    if (iErrorStart >= 0) {
                        loserData = loserData.substring(0, iErrorStart);
                    }
                    showLoserList(loserData);
                } else {
                    System.out.println("No Data Arrived");
                }
                // Both run after either branch, so the container appears even when no data arrived
                // and showLoserList was skipped.
                mProgressBar.setVisibility(View.GONE);
                myview.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(EquityLoserFragment.DownloadLoser2):" + Utilities.printErrorStack(e));
            }
        }
    }
}
