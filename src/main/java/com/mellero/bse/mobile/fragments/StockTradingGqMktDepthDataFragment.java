/*
 * Shows market depth for the scrip code in the "scrips" argument: total buy and sell labels plus
 * up to five rows of four cells. onCreateView shows a ProgressD dialog and starts
 * DownloadMktDepth, whose doInBackground calls getDepthData and so Fetch.getDepth. onPostExecute
 * cuts the reply at "<!", splits it on '#' and passes the segments to loadMarketDepth. That method
 * reads the second segment as '|'-separated level entries followed by a totals entry, and
 * addLayout inflates one row into linearlist for each non-blank level. onDestroy cancels the task
 * and dismisses the dialog.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.dialog.ProgressD;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Formatter;
import java.util.Locale;

/**
 * Held per instance; each onCreateView sets it to this fragment's view context.
 */
public class StockTradingGqMktDepthDataFragment extends Fragment {
    private Context context;


    public String strResult = "";

    private ProgressD progressD;
    private DownloadMktDepth downloadTask;
    private StringBuilder sb = new StringBuilder();
    // Format object with customized Locale
    Formatter formatter  = new Formatter(sb, Locale.US);

    private String SCRIPCODE = "";


    private  View rootView = null;

    /**
     * Assigned and cleared in loadMarketDepth before any addLayout call, which adds its rows to
     * this layout.
     */
    private  LinearLayout linearlist;


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_getqoute_st_mkt_depth, container, false);
        rootView = view;


        try {




            context = rootView.getContext();
            progressD = new ProgressD(context);


            Bundle arguments = getArguments();
            // A missing arguments Bundle throws here, before the dialog is shown or the download
            // starts; the catch logs it and the screen stays empty.
            SCRIPCODE = arguments.getString("scrips");

            Log.d(App.TAG, "StockTradingGqMktDepthDataFragment SCRIPCODE : " + SCRIPCODE);
            progressD.show();
            downloadTask = new DownloadMktDepth();
            downloadTask.execute("");




        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(StockTradingGqMktDepthDataFragment):" + Utilities.printErrorStack(e));
        }
        return rootView;

    }

    /**
     * Runs on the background thread through doInBackground and returns Fetch's string unchanged;
     * null is handled in onPostExecute.
     */
    private String getDepthData() {
        String strResult = "";

        Fetch fetch = new Fetch();
        strResult = fetch.getDepth(SCRIPCODE);

        return strResult;

    }


    /**
     * cancel(true) means onCancelled runs instead of onPostExecute, so loadMarketDepth does not
     * run against a destroyed view.
     */
    public void onDestroy() {
        try {
            super.onDestroy();
            if (downloadTask != null)
                downloadTask.cancel(true);
            if (progressD != null && progressD.isShowing())
                progressD.dismiss();

        } catch (Exception ex) {

            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }


    /**
     * Only strDepth[1] is used; a reply with one segment, such as an empty one after the cut,
     * changes nothing, and the labels keep their default sizes.
     */
    private void loadMarketDepth(View rootView, String[] strDepth) {
        if (strDepth == null) return;
        try {
            String [] strQuantityPrice;
            TextView txt_tot_buy = (TextView)  rootView.findViewById(R.id.lbl_total_buy);
            TextView txt_tot_sell = (TextView)  rootView.findViewById(R.id.lbl_total_sell);
            if (strDepth.length > 1){
                // The last entry always holds the totals, and the others are levels. Example:
                // "a|b|c|d|e|T" gives six entries; the loop copies a to e into slots 0 to 4, and T
                // is split on ','.
                String[] strQuanPriceList = strDepth[1].split("\\|");
                 // Slots the loop does not fill stay null. Slot 5 is never displayed, because the
                 // row loop below reads only slots 0 to 4.
                 strQuantityPrice = new String[6];



                // The entry at index 6 takes the place of index 5
                for (int i=0;i < strQuanPriceList.length-1;i++){
                    if(i >= 6)
                        strQuantityPrice[i-1] = strQuanPriceList[i];
                    else
                        strQuantityPrice[i] = strQuanPriceList[i];

                }
                // The totals entry needs at least four ','-fields: index 0 is total buy and index
                // 3 total sell. Fewer throws before the old rows are cleared.
                String []mQuanPriceTots = strQuanPriceList[strQuanPriceList.length-1].split("\\,");
                txt_tot_buy.setText(mQuanPriceTots[0]);
                txt_tot_sell.setText(mQuanPriceTots[3]);

                linearlist =  (LinearLayout)rootView.findViewById(R.id.linearlist);
                // Clears rows from any earlier load so that they do not pile up.
                linearlist.removeAllViews();

                // Whitespace-only levels are skipped. With fewer than five levels a slot is still
                // null, and the exception stops the loop: rows added so far stay, and
                // settextsizes2 is skipped.
                for(int i=0;i<5;i++){
                    String str2 = strQuantityPrice[i];
                    if(str2.trim().isEmpty())
                         continue;
                        addLayout(str2.split("\\,")) ;

                }
                settextsizes2(rootView);

            }


        } catch (Exception ex) {
            if(progressD.isShowing())
                progressD.dismiss();
            Log.e(App.TAG, "Error(StockTradingGqMktDepthDataFragment) loadMarketDepth:" + Utilities.printErrorStack(ex));
        }
    }

    /**
     * Inflates with linearlist as the parent but without attaching, so the row gets that parent's
     * layout params, then adds it explicitly. Example: "100,25.5,25.6,200" fills all four cells;
     * with three fields the fourth cell stays empty; with fewer than three the row is added blank
     * at its default text size.
     */
    private void addLayout(String [] depthDetails){
        LayoutInflater inflater = LayoutInflater.from(App.homeActivity);

        View childView = inflater.inflate(R.layout.list_gq_mktdepth, linearlist, false);

        TextView g_bid_qty = (TextView)childView.findViewById(R.id.g_bqtyvalue);
        TextView g_bid_price = (TextView)childView.findViewById(R.id.g_bpricevalue);
        TextView g_off_qty = (TextView)childView.findViewById(R.id.g_sqtyvalue);
        TextView g_off_price = (TextView)childView.findViewById(R.id.g_spricevalue);

        if(depthDetails.length > 2){
            g_bid_qty.setText(depthDetails[0]);
            g_bid_price.setText(depthDetails[1]);
            g_off_price.setText(depthDetails[2]);
            if(depthDetails.length > 3)
                g_off_qty.setText(depthDetails[3]);
            g_bid_qty.setTextSize(Sizes.textDataSize - 3);
            g_bid_price.setTextSize(Sizes.textDataSize - 3);
            g_off_price.setTextSize(Sizes.textDataSize - 3);
            g_off_qty.setTextSize(Sizes.textDataSize - 3);


        }

        linearlist.addView(childView);
    }


    /**
     * The title gets textDataSize minus 1 and the labels minus 3; a missing title skips all the
     * labels.
     */
    private void settextsizes2(View view) {
        try {
            TextView txtLTP = (TextView) view.findViewById(R.id.imtitle);
            txtLTP.setTextSize(Sizes.textDataSize - 1);
            setsizesinner(view, R.id.lblgqstbuy);
            setsizesinner(view, R.id.lblgqstsell);
            setsizesinner(view, R.id.lblgqstquan1);
            setsizesinner(view, R.id.lblgqstprice1);
            setsizesinner(view, R.id.lblgqstquan2);
            setsizesinner(view, R.id.lblgqstprice2);
            setsizesinner(view, R.id.lbl_total_buy);
            setsizesinner(view, R.id.lbl_total);
            setsizesinner(view, R.id.lbl_total_sell);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQStockTradingAdapter) :" + Utilities.printErrorStack(e));
        }
    }

    private void setsizesinner(View view, int id) {
        try {
            TextView txtLTP = (TextView) view.findViewById(id);
            txtLTP.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(StockTradingGqMktDepthDataFragment) :" + Utilities.printErrorStack(e));
        }
    }

    private class DownloadMktDepth extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(String... data) {

            String s = getDepthData();

            return s;
        }

        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Same cut as the high/low download: text from the first "<!" is dropped before
                    // the split.
                    int ii = result.indexOf("<!");
                    if (ii >= 0)
                        result = result.substring(0, ii);
                    Log.d(App.TAG, "result : " + result);
                    String[] strDepth = result.split("\\#");
                    loadMarketDepth(rootView, strDepth);
                    if(progressD.isShowing())
                        progressD.dismiss();

                } else {
                    System.out.println("No Data Arrived");
                    if(progressD.isShowing())
                        progressD.dismiss();

                }
            } catch (Exception e) {
                if(progressD.isShowing())
                    progressD.dismiss();
                Log.e(App.TAG, "Error(StockTradingGqMktDepthDataFragment.DownloadQuote):" + Utilities.printErrorStack(e));
            }
        }

     }
}
