/*
 * Shows six high/low values with their dates for the scrip code passed in the "scrips" argument.
 * onCreateView shows a ProgressD dialog and starts DownloadHighLowData, whose doInBackground calls
 * getHighLowsData and so Fetch.getHighLows. onPostExecute cuts the reply at "<!", splits it on '#'
 * and passes the segments to fillHighLows, which reads '@'-separated fields from the first segment
 * into twelve labels and then sizes them. The dialog is dismissed on each branch of onPostExecute,
 * and onDestroy cancels the task and dismisses it too.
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
import java.util.Formatter;
import java.util.Locale;

public class StockTradingGqHighLowDataFragment  extends Fragment {
    public String strResult = "";

    private ProgressD progressD;
    private DownloadHighLowData downloadTask;
    private StringBuilder sb = new StringBuilder();
    // Format object with customized Locale
    private Formatter formatter  = new Formatter(sb, Locale.US);

    /**
     * Set from the arguments in onCreateView before the task starts; read on the background thread
     * by getHighLowsData.
     */
    private String SCRIPCODE = "";


    /**
     * Held so that onPostExecute can pass the view to fillHighLows after the download.
     */
    private  View rootView = null;


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_stock_trading_gq_st_high_lows, container, false);
        rootView = view;


        try {




            Context context = rootView.getContext();
            progressD = new ProgressD(context);


            Bundle arguments = getArguments();
            // A missing arguments Bundle throws here, before the dialog is shown or the download
            // is started; the catch logs it and the labels stay empty.
            SCRIPCODE = arguments.getString("scrips");

            Log.d(App.TAG, "StockTradingGqHighLowDataFragment SCRIPCODE : " + SCRIPCODE);
            progressD.show();
            downloadTask = new DownloadHighLowData();
            downloadTask.execute("");





        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(StockTradingGqHighLowDataFragment):" + Utilities.printErrorStack(e));
        }
        return rootView;

    }

    /**
     * Runs on the background thread through doInBackground and returns Fetch's string unchanged; a
     * null result is handled in onPostExecute.
     */
    private String getHighLowsData() {
        String strResult = "";

      Fetch fetch = new Fetch();
        strResult = fetch.getHighLows(SCRIPCODE);

        return strResult;

    }


    /**
     * cancel(true) interrupts the worker, and a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so fillHighLows does not run against a destroyed view.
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
     * Only strHighLow[0] is read. It must split on '@' into at least 18 fields, in six triples: a
     * date at index 3k, a value at 3k+1 and a second line at 3k+2. Example: the first high uses
     * fields 0, 1 and 2, and the last low uses 15, 16 and 17.
     */
    private void fillHighLows(View rootView, String[] strHighLow) {
        if (strHighLow == null) return;
        try {
            TextView txth_52_wk_h_adj = (TextView) rootView.findViewById(R.id.lbl52_wk_h_adj);
            TextView txtl_52_wk_l_adj = (TextView) rootView.findViewById(R.id.lbl52_wk_l_adj);
            TextView txth_52_wk_h_un = (TextView) rootView.findViewById(R.id.lbl52_wk_h_un);
            TextView txtl_52_wk_l_un = (TextView) rootView.findViewById(R.id.lbl52_wk_l_un);
            TextView txth_month_h = (TextView) rootView.findViewById(R.id.lblmonth_h);
            TextView txtl_month_l = (TextView) rootView.findViewById(R.id.lblmonth_l);

            TextView txth_52_wk_h_adj_Date = (TextView) rootView.findViewById(R.id.lbl52_wk_h_adj_);
            TextView txtl_52_wk_l_adj_Date = (TextView) rootView.findViewById(R.id.lbl52_wk_l_adj_);
            TextView txth_52_wk_h_un_Date = (TextView) rootView.findViewById(R.id.lbl52_wk_h_un_);
            TextView txtl_52_wk_l_un_Date = (TextView) rootView.findViewById(R.id.lbl52_wk_l_un_);
            TextView txth_month_h_Date = (TextView) rootView.findViewById(R.id.lblmonth_h_);
            TextView txtl_month_l_Date = (TextView) rootView.findViewById(R.id.lblmonth_l_);

            String[] fields;
            // Fewer than 18 fields, including a record whose trailing fields are empty, since
            // split drops those, throws here or below. Labels already set keep their text, the
            // sizing is skipped and the dialog is dismissed.
            fields = strHighLow[0].split("\\@");

            txth_52_wk_h_adj_Date.setText(fields[0]);
            txtl_52_wk_l_adj_Date.setText(fields[3]);

            txth_52_wk_h_un_Date.setText(fields[6]);
            txtl_52_wk_l_un_Date.setText(fields[9]);

            txth_month_h_Date.setText(fields[12]);
            txtl_month_l_Date.setText(fields[15]);

            sb.setLength(0);
            // The value passes through Utilities.getFloatFormatedText, and the third field of the
            // triple is shown under it after a newline.
            txth_52_wk_h_adj.setText(Utilities.getFloatFormatedText(fields[1]) + "\n" + fields[2]);
            sb.setLength(0);
            txtl_52_wk_l_adj.setText(Utilities.getFloatFormatedText(fields[4]) + "\n" + fields[5]);
            sb.setLength(0);
            txth_52_wk_h_un.setText(Utilities.getFloatFormatedText(fields[7]) + "\n" + fields[8]);
            sb.setLength(0);
            txtl_52_wk_l_un.setText(Utilities.getFloatFormatedText(fields[10]) + "\n" + fields[11]);
            sb.setLength(0);
            txth_month_h.setText(Utilities.getFloatFormatedText(fields[13]) + "\n" + fields[14]);
            sb.setLength(0);
            txtl_month_l.setText(Utilities.getFloatFormatedText(fields[16]) + "\n" + fields[17]);
            // Dates and values use textDataSize minus 3, while the section title in settextsizes3
            // uses minus 1.
            setsizesinner(txth_52_wk_h_adj_Date);
            setsizesinner(txtl_52_wk_l_adj_Date);
            setsizesinner(txth_52_wk_h_un_Date);
            setsizesinner(txtl_52_wk_l_un_Date);
            setsizesinner(txth_month_h_Date);
            setsizesinner(txtl_month_l_Date);
            setsizesinner(txth_52_wk_h_adj);
            setsizesinner(txtl_52_wk_l_adj);
            setsizesinner(txth_52_wk_h_un);
            setsizesinner(txtl_52_wk_l_un);
            setsizesinner(txth_month_h);
            setsizesinner(txtl_month_l);

            settextsizes3(rootView);
        } catch (Exception ex) {
            if(progressD.isShowing())
                progressD.dismiss();
            Log.e(App.TAG, "Error(GetQStockTradingAdapter) fillHighLows:" + Utilities.printErrorStack(ex));
        }

    }

    /**
     * Each call has its own try, so one failing label does not stop the others from being sized.
     */
    private void setsizesinner(TextView txtview) {

        try {
            txtview.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception ex) {
            Log.e(App.TAG, "Error(GetQStockTradingAdapter) :" + Utilities.printErrorStack(ex));
        }

    }
    /**
     * The title is set first; if it is missing, the exception skips all six colon labels.
     */
    private void settextsizes3(View view) {
        try {
            TextView txtLTP = (TextView) view.findViewById(R.id.imtitle_hl);
            txtLTP.setTextSize(Sizes.textDataSize - 1);
            setsizesinner(view, R.id.lblcolon1);
            setsizesinner(view, R.id.lblcolon2);
            setsizesinner(view, R.id.lblcolon3);
            setsizesinner(view, R.id.lblcolon4);
            setsizesinner(view, R.id.lblcolon5);
            setsizesinner(view, R.id.lblcolon6);


        } catch (Exception e) {
            Log.e(App.TAG, "Error(GetQStockTradingAdapter) :" + Utilities.printErrorStack(e));
        }
    }

    private void setsizesinner(View view, int id) {
        try {
            TextView txtLTP = (TextView) view.findViewById(id);
            txtLTP.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(StockTradingGqStDataFragment) :" + Utilities.printErrorStack(e));
        }
    }


    private class DownloadHighLowData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(String... data) {

            String s = getHighLowsData();

            return s;
        }

        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Cuts the reply at the first "<!". An empty result after the cut splits into
                    // one empty segment, and fillHighLows then fails on fields[3] and logs it.
                    int ii = result.indexOf("<!");
                    if (ii >= 0)
                        result = result.substring(0, ii);
                        // Logged whether or not a cut was made; only the substring line belongs to
                        // the if.
                        Log.d(App.TAG, "result : " + result);
                      String[] strHighLow = result.split("\\#");
                     fillHighLows(rootView, strHighLow);
                      if(progressD.isShowing())
                           progressD.dismiss();

                } else {
                    System.out.println("No Data Arrived");
                    if(progressD.isShowing())
                        progressD.dismiss();

                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(StockTradingGqHighLowDataFragment.DownloadQuote):" + Utilities.printErrorStack(e));
                if(progressD.isShowing())
                    progressD.dismiss();
            }
        }

    }




}
