/*
 * Loads one investor-services list chosen by the "fragName" argument. onCreateView maps that name
 * to a flag from "1" to "6" and starts GetInvestorServices when the network is available. The task
 * fetches with Fetch.getInvestorServicesData(flag) off the UI thread, then parses the reply as a
 * JSON array. The array is shown with IPFHomeAdapter, or with NoAdapter(1) when it is empty.
 * Swipe-to-refresh reruns the task after 2.5 seconds without the progress bar, and onDestroyView
 * cancels any refresh still pending.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.IPFHomeAdapter;
import com.mellero.bse.mobile.adapter.NoAdapter;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONArray;
import org.json.JSONException;

public class InvestorServicesFragment extends Fragment {
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public String fragName = "";
    /**
     * Overwritten in onCreateView before any task starts, then read by doInBackground to pick what
     * Fetch returns.
     */
    public String flag = "1";
    private RecyclerView recyclerview = null;
    private Context context = null;
    /**
     * Holds the delayed refresh runnables so onDestroyView can remove them all at once.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_investor_services, container, false);
        try {
            fragName = getArguments().getString("fragName");
            // The names are compared case-insensitively, in order, and the first match wins; e.g.
            // a name equal to lbl_investor_guide gives "2", and any name matching none of the five
            // labels gives "6". A missing fragName throws here, so no list or refresh listener is
            // set up.
            if (fragName.equalsIgnoreCase(getString(R.string.lbl_ipf_investor_services)))
                flag = "1";
            else if (fragName.equalsIgnoreCase(getString(R.string.lbl_investor_guide)))
                flag = "2";
            else if (fragName.equalsIgnoreCase(getString(R.string.lbl_investor_complaints)))
                flag = "3";
            else if (fragName.equalsIgnoreCase(getString(R.string.lbl_arbitration)))
                flag = "4";
            else if (fragName.equalsIgnoreCase(getString(R.string.lbl_regulatory)))
                flag = "5";
            else
                flag = "6";
            Log.d(App.TAG, "fragName " + fragName);
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            recyclerview.setLayoutManager(new GridLayoutManager(context, 1));
            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            // Without a network only a toast is shown and no task runs, so the list stays empty
            // until a later refresh finds a connection.
            if(Utilities.isNetworkAvailable())
                new GetInvestorServices(true).execute();
            else
                App.showToast(R.string.app_require_net);

            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The network is checked again when the delayed refresh fires, so
                            // going offline meanwhile only shows the toast and stops the spinner.
                            if(Utilities.isNetworkAvailable())
                                new GetInvestorServices(false).execute();
                            else
                                App.showToast(R.string.app_require_net);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            }
            );
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GlobalMarketTurnoverFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    public class GetInvestorServices extends AsyncTask<String, Void, String> {
        /**
         * True for the first load, so the progress bar shows; false for refreshes, where the swipe
         * spinner already shows activity.
         */
        private final boolean showProgress;

        public GetInvestorServices(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            if (showProgress)
                mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // A fetch that throws is turned into "", which new JSONArray rejects in
                // onPostExecute, so the failure ends with the progress bar hidden and the list
                // unchanged.
                String response = getInvestorServicesData(flag);
                return response;
            } catch (Exception e) {
                Log.e(App.TAG, "Error(GetInvestorServices):" + e.toString());
                return "";
            }
        }


        @Override
        protected void onPostExecute(String result) {
            Log.d(App.TAG, "GetInvestorServices Response : " + result);
            try {
                // The response must be JSON array text. Anything else throws JSONException, and
                // the progress bar is then hidden.
                JSONArray array = new JSONArray(result);
                showInvestorServices(array);
            } catch (JSONException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showInvestorServices(JSONArray array) {
        try {
            // Hidden before the branch so both the filled and the empty case leave it hidden.
            mProgressBar.setVisibility(View.GONE);
            if (array != null && array.length() != 0) {
                // The adapter is replaced on every load but the layout manager is not, so after an
                // empty result has switched to LinearLayoutManager a later non-empty one keeps
                // that manager.
                IPFHomeAdapter adapter = new IPFHomeAdapter(array);
                recyclerview.setAdapter(adapter);
            } else {
                recyclerview.setLayoutManager(new LinearLayoutManager(context));
                recyclerview.setAdapter(new NoAdapter(1));
                recyclerview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d(App.TAG, "showIFSCList : " + Utilities.printErrorStack(e));
        }

    }

    /**
     * Runs on the background thread; the parameter hides the field of the same name, and its only
     * caller passes the field's value.
     */
    private String getInvestorServicesData(String flag) {
        String response;
        Fetch fetch = new Fetch();
        response = fetch.getInvestorServicesData(flag);
        return response;
    }

}
