/*
 * Downloads a quote for one scrip code and fills a fixed grid of price and market-data labels.
 * onCreateView reads the code from the "scrips" argument, shows a progress dialog and starts
 * DownloadQuote. Its background step calls Fetch.getQuote, and onPostExecute, on the main thread,
 * trims the response, splits it on "#" and passes the parts to fillQuote. fillQuote reads only the
 * first part, splits it on commas, maps fixed positions to labels, then gives value and caption
 * views one text size. The task is kept in a field so onDestroy can cancel it and dismiss the
 * dialog.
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
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.dialog.ProgressD;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StockTradingGqStDataFragment extends Fragment {

    private ProgressD progressD;
    /**
     * Set once from the arguments and read by getQuoteData on the background thread.
     */
    private String SCRIPCODE = "";

    private View rootView = null;
    /**
     * Kept only so onDestroy can cancel a download that is still running.
     */
    private DownloadQuote downloadQuote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_stock_trading_gq_st_data, container, false);
        try {
            Bundle bundle = this.getArguments();
            Context context = rootView.getContext();
            progressD = new ProgressD(context);
            SCRIPCODE = bundle.getString("scrips");
            Log.d(App.TAG, "StockTradingGqStDataFragment SCRIPCODE : " + SCRIPCODE);
            // Shown before the task starts; onPostExecute dismisses it on the null, success and
            // exception paths.
            progressD.show();
            downloadQuote = new DownloadQuote();
            downloadQuote.execute("");
        } catch (Exception eErr) {
            StringWriter errors = new StringWriter();
            eErr.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(StockTradingGqStDataFragment):" + Utilities.printErrorStack(eErr));
        }
        return rootView;
    }

    /**
     * Runs inside doInBackground, off the main thread, so it must not touch views.
     */
    private String getQuoteData() {
        Fetch fetchD = new Fetch();
        return fetchD.getQuote(SCRIPCODE);
    }

    @Override
    public void onDestroy() {
        try {
            if (downloadQuote != null) {
                // cancel(true) interrupts the worker thread if it can. Once a task is cancelled,
                // AsyncTask calls onCancelled instead of onPostExecute, so fillQuote does not run
                // against a destroyed fragment.
                downloadQuote.cancel(true);
            }
            if (progressD != null && progressD.isShowing()) {
                progressD.dismiss();
            }

            super.onDestroy();

        } catch (Exception eErr) {
            Log.e(App.TAG, "Error(onDestroy):" + Utilities.printErrorStack(eErr));

        }
    }


    /**
     * Expects arrTemp[0] to be a comma-separated record. The positions read are: 3 face value, 7
     * previous close, 8 open, 9 high, 10 low, 11 weighted average price, 12 upper circuit, 13
     * lower circuit, 14 traded value, 15 total traded quantity, 17 two-week average quantity, 19
     * free-float market cap, 20 full market cap and 22 ISIN.
     */
    private void fillQuote(View rootView, String[] arrTemp) {
        try {
            if (arrTemp != null) {
                TextView tv_lblprvclose_l = (TextView) rootView.findViewById(R.id.lblprvclose);
                TextView tv_lblopen_l = (TextView) rootView.findViewById(R.id.lblopen);
                TextView tv_lblhigh_l = (TextView) rootView.findViewById(R.id.lblhigh);
                TextView tv_lbllow_l = (TextView) rootView.findViewById(R.id.lbllow);
                TextView tv_lbl_wtd_avg_price_l = (TextView) rootView.findViewById(R.id.lbl_wtd_avg_price);
                TextView tv_lbl_tradedvalue_l = (TextView) rootView.findViewById(R.id.lbl_tradedvalue_l);
                TextView tv_lbl_upper_ckt_l = (TextView) rootView.findViewById(R.id.lbl_upper_ckt);
                TextView tv_lbl_ttq_l = (TextView) rootView.findViewById(R.id.lbl_ttq_l);
                TextView tv_lbl_lower_ckt_l = (TextView) rootView.findViewById(R.id.lbl_lower_ckt);
                TextView tv_lbl_2w_avg_q_l = (TextView) rootView.findViewById(R.id.lbl_2w_avg_q_l);
                TextView tv_lbl_mcap_full_cr_l = (TextView) rootView.findViewById(R.id.lbl_mcap_full_cr);
                TextView tv_lbl_mcap_ff_cr_l = (TextView) rootView.findViewById(R.id.lbl_mcap_ff_cr);
                TextView tv_lbl_face_l = (TextView) rootView.findViewById(R.id.lbl_face_value);
                TextView tv_lbl_isin_l = (TextView) rootView.findViewById(R.id.lbl_isin_value);

                // Indexes up to 19 are read unconditionally, so a record with fewer than 20 fields
                // throws part-way through. Labels set before the failing index keep their new
                // text, and the catch dismisses the dialog.
                String unformatarrTemp[] = arrTemp[0].split("\\,");
                tv_lblprvclose_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[7]));
                tv_lblopen_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[8]));
                tv_lblhigh_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[9]));
                tv_lbllow_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[10]));
                tv_lbl_wtd_avg_price_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[11]));
                tv_lbl_upper_ckt_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[12]));
                tv_lbl_lower_ckt_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[13]));
                tv_lbl_tradedvalue_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[14]));
                tv_lbl_ttq_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[15]));
                tv_lbl_2w_avg_q_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[17]));
                // The free-float market cap is shown only when it is strictly positive:
                // Float.compare(0, f2) < 0 means f2 > 0, so "0" or "-1.5" leaves the label
                // unchanged. An empty field becomes "0" via getFloatString instead of throwing;
                // other non-numeric text throws NumberFormatException into the catch.
                float f1 = Float.parseFloat("0.00");
                float f2 = Float.parseFloat(getFloatString(unformatarrTemp[19]));
                if (Float.compare(f1, f2) < 0) {
                    System.out.println("f1 is less than f2");
                    tv_lbl_mcap_ff_cr_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[19]));
                }
                tv_lbl_face_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[3]));
                // Full market cap is set only for records longer than 20 fields, ISIN only for
                // records longer than 22 fields.
                if (unformatarrTemp.length > 20) {
                    tv_lbl_mcap_full_cr_l.setText(Utilities.getFloatFormatedText(unformatarrTemp[20]));
                    if (unformatarrTemp.length > 22) {
                        tv_lbl_isin_l.setText(unformatarrTemp[22]);
                    }
                }

                // Value labels, and through settextsizes1 their captions and colon separators, all
                // use Sizes.textDataSize minus 3, giving them one common size.
                tv_lblprvclose_l.setTextSize(Sizes.textDataSize - 3);
                tv_lblopen_l.setTextSize(Sizes.textDataSize - 3);
                tv_lblhigh_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbllow_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_wtd_avg_price_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_tradedvalue_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_upper_ckt_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_ttq_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_lower_ckt_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_2w_avg_q_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_mcap_full_cr_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_mcap_ff_cr_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_face_l.setTextSize(Sizes.textDataSize - 3);
                tv_lbl_isin_l.setTextSize(Sizes.textDataSize - 3);


                //Specify font size for static TextViews
                settextsizes1(rootView);
            }
        } catch (Exception eErr) {
            if (progressD.isShowing()) {
                progressD.dismiss();
            }
            Log.e(App.TAG, "Error(StockTradingGqStDataFragment) fillquote:" + Utilities.printErrorStack(eErr));
        }
    }

    /**
     * Maps an empty field to "0" so Float.parseFloat does not throw on it; a null argument throws
     * on length().
     */
    private String getFloatString(String response) {
        if (response.length() == 0)
            return ("0");
        else
            return response;
    }

    /**
     * Each view goes through setsizesinner, which catches its own failure, so a missing ID skips
     * only that view rather than the rest of the list.
     */
    private void settextsizes1(View rootView) {
        try {
            setsizesinner(rootView, R.id.lblcolon1);
            setsizesinner(rootView, R.id.lblcolon2);
            setsizesinner(rootView, R.id.lblcolon3);
            setsizesinner(rootView, R.id.lblcolon4);
            setsizesinner(rootView, R.id.lblcolon5);
            setsizesinner(rootView, R.id.lblcolon6);
            setsizesinner(rootView, R.id.lblcolon7);
            setsizesinner(rootView, R.id.lblcolon8);
            setsizesinner(rootView, R.id.lblcolon9);
            setsizesinner(rootView, R.id.lblcolon10);
            setsizesinner(rootView, R.id.lblcolon11);
            setsizesinner(rootView, R.id.lblcolon12);
            setsizesinner(rootView, R.id.lblcolon13);
            setsizesinner(rootView, R.id.lblcolon14);
            setsizesinner(rootView, R.id.lblprvclose1);
            setsizesinner(rootView, R.id.lblopen1);
            setsizesinner(rootView, R.id.lblhigh1);
            setsizesinner(rootView, R.id.lbllow1);
            setsizesinner(rootView, R.id.lbl_wtd_avg_price1);
            setsizesinner(rootView, R.id.lbl_tradedvalue_l1);
            setsizesinner(rootView, R.id.lbl_upper_ckt1);
            setsizesinner(rootView, R.id.lbl_ttq_l1);
            setsizesinner(rootView, R.id.lbl_lower_ckt1);
            setsizesinner(rootView, R.id.lbl_2w_avg_q_l1);
            setsizesinner(rootView, R.id.lbl_mcap_full_cr1);
            setsizesinner(rootView, R.id.lbl_mcap_ff_cr1);
            setsizesinner(rootView, R.id.lbl_face);
            setsizesinner(rootView, R.id.lbl_isin);
        } catch (Exception eErr) {

            Log.e(App.TAG, "Error(StockTradingGqStDataFragment) :" + Utilities.printErrorStack(eErr));

        }
    }

    private void setsizesinner(View rootView, int viewId) {
        try {
            // findViewById returns null for an ID not in this layout; setTextSize then throws, and
            // the error is logged here.
            TextView tv_viewId = (TextView) rootView.findViewById(viewId);
            tv_viewId.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception eErr) {
            Log.e(App.TAG, "Error(StockTradingGqStDataFragment) :" + Utilities.printErrorStack(eErr));

        }
    }

    private class DownloadQuote extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

        }

        @Override

        protected String doInBackground(String... args) {
            // Runs on a worker thread; the returned string is delivered to onPostExecute on the
            // main thread.
            String quoteData = getQuoteData();
            return quoteData;
        }

        protected void onPostExecute(String result) {


            try {
                if (result != null) {

                    // Drops everything from the first "<!" onward, e.g. "a,b#c<!-- x" becomes
                    // "a,b#c". A response that begins with "<!" becomes empty.
                    int pos = result.indexOf("<!");
                    if (pos >= 0) {
                        result = result.substring(0, pos);
                    }
                    Log.d(App.TAG, "result : " + result);
                    // split never returns null, so fillQuote always proceeds, and with no "#" the
                    // whole string is element 0. An empty string left by the trim yields one empty
                    // element, which then fails on the fixed indexes in fillQuote.
                    String[] arrTemp = result.split("\\#");

                    fillQuote(rootView, arrTemp);

                    // Dismissed after fillQuote returns. fillQuote's own catch may already have
                    // dismissed it, which is why isShowing is checked.
                    if (progressD.isShowing()) {
                        progressD.dismiss();
                    }

                } else {
                    // A null response leaves every label at its layout default.
                    System.out.println("No Data Arrived");
                    if (progressD.isShowing()) {
                        progressD.dismiss();
                    }
                }
            } catch (Exception eErr) {
                if (progressD.isShowing()) {
                    progressD.dismiss();
                }
                Log.e(App.TAG, "Error(StockTradingGqStDataFragment.DownloadQuote):" + Utilities.printErrorStack(eErr));
            }
        }
    }
}
