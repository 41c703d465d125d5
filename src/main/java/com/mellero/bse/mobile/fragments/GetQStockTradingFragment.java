/*
 * Builds the stock trading screen for one scrip code out of child fragments. onCreateView reads
 * the code from the arguments, shows the progress bar and calls callAllFragment. That method puts
 * three child fragments into their containers, each given this fragment's own arguments, and then
 * starts DownloadPriceBand. The task fetches price band data on a worker thread, and its
 * onPostExecute either hides the price band container or adds a fourth child that holds the raw
 * response. The progress bar is hidden only once the price band result has been handled.
 */
package com.mellero.bse.mobile.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Utilities;

public class GetQStockTradingFragment extends Fragment {
    private String SCRIPCODE = "";
    /**
     * Kept as a field so callAllFragment can hand these same arguments to each child fragment.
     */
    Bundle bundle;
    private ProgressBar mProgressBar;
    private LinearLayout stocktradingpriceband;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gq_stock_trading, container, false);
        try {
            bundle = getArguments();
            // If there are no arguments this throws, and the catch skips the progress bar and
            // every child fragment.
            SCRIPCODE = bundle.getString("scrips");
            Log.d(App.TAG, "SCRIPCODE : " + SCRIPCODE);

            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            mProgressBar.setVisibility(View.VISIBLE);
            stocktradingpriceband = (LinearLayout) view.findViewById(R.id.stocktradingpriceband);
            callAllFragment();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQStockTradingFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    public void callAllFragment() {
        try {
            StockTradingGqStDataFragment fragment = new StockTradingGqStDataFragment();
            fragment.setArguments(bundle);
            // Each child has its own container, tag and back stack entry, so the three
            // transactions do not replace one another.
            addFragment("GetQStockTrading", R.id.stocktradingstdata, fragment);

            StockTradingGqMktDepthDataFragment fragment2 = new StockTradingGqMktDepthDataFragment();
            fragment2.setArguments(bundle);
            addFragment("GetQStockTradingmktdepth", R.id.stocktradingstmktdepth, fragment2);

            StockTradingGqHighLowDataFragment fragment3 = new StockTradingGqHighLowDataFragment();
            fragment3.setArguments(bundle);
            addFragment("GetQStockTradingHighLow", R.id.stocktradinghighlow, fragment3);
            // Started after the three child transactions are committed; the price band child is
            // added later, from onPostExecute.
            DownloadPriceBand downloadPriceBand = new DownloadPriceBand();
            downloadPriceBand.execute("");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQStockTradingFragment.callAllFragment):" + Utilities.printErrorStack(e));
        }

    }

    // Common Method to add Fragment
    public void addFragment(String tag, int containerId, Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(containerId, fragment, tag).addToBackStack(tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeFragment.addFragment):" + Utilities.printErrorStack(e));
        }
    }

    private String getPriceBandData() {
        // The comma-separated list is passed unchanged to the fetch along with the scrip code.
        String reqFor = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20";
        Fetch fetch = new Fetch();
        String result = fetch.getPriceBand(SCRIPCODE, reqFor);
        return result;
    }

    private class DownloadPriceBand extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; the response, which may be null, is logged and handed to
            // onPostExecute.
            String response = getPriceBandData();
            Log.d(App.TAG, "getPriceBandData - response : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Surrounding whitespace is ignored, so " [] " counts as no data and hides the
                // whole price band container.
                if (result == null || result.trim().equalsIgnoreCase("[]")) {
                    System.out.println("No Data Arrived -  GetQStockTradingPiceBand");
                    stocktradingpriceband.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    Log.d(App.TAG, "getPriceBandData -Result : " + result);
                    StockTradingGqPriceBandFragment fragment = new StockTradingGqPriceBandFragment();
                    // A new local bundle shadows the field, so the response goes to the price band
                    // child under "result" without touching the arguments shared by the other
                    // three children.
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    fragment.setArguments(bundle);
                    addFragment("GetQStockTradingPiceBand", R.id.stocktradingpriceband, fragment);
                    // Both branches hide the progress bar, but an exception before this point
                    // leaves it shown because the catch only logs.
                    mProgressBar.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e(App.TAG, "Error(StockTradingGqMktDepthDataFragment.DownloadQuote):" + Utilities.printErrorStack(e));
            }
        }
    }

}
