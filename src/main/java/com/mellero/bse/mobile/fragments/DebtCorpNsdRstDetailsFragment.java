/*
 * Shows one instrument's details, selected by the ScriptID, ISSebiIsin and OEID strings in the
 * fragment arguments, with Scripname as its title. onCreateView binds the text views, reads the
 * arguments and starts a DownloadDebtDetails task. A swipe-to-refresh starts another task 2.5
 * seconds later through refreshHandler, which onDestroyView clears. Each task calls Fetch with the
 * three ids on a worker thread and passes non-empty text to showgetDebtNsdRstDetailsList. That
 * method fills the header and static fields from the root object and the trade fields from the
 * first entry of its _ScriptTradeData array. Arguments must be set before the view is created,
 * since the ids are read only there.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebtCorpNsdRstDetailsFragment extends Fragment {

    private HomeActivity actHome;
    private Context context;
    private ProgressBar mProgressBar;
    private TextView lbldatetime, txt_script_name,imtitle, txt_val_isin, txt_val_secu_code, txt_val_ltp, txt_val_Yield, txt_val_lty, txt_val_wap, txt_val_way, txt_val_Coupon, txt_val_Maturity, txt_val_Rating, txt_val_Turnover, txt_val_Traded_Qty, txt_val_Face_Value, txt_val_Coupon_Frequency, txt_val_Last_Interest_Payment_Date;
    /**
     * Overwritten from the arguments in onCreateView; Bundle.getString returns null for an absent
     * key, so these can become null.
     */
    private String Scrip_id = "";
    private String OEID = "";
    private View rootView = null;
    private LinearLayout myview = null;
    private String ISSebiIsin, Scripname;
    /**
     * Used only to delay swipe refreshes; clearing it in onDestroyView drops any refresh still
     * pending.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Cancels a refresh posted less than 2.5 s ago so it never starts a task or touches the
        // destroyed swipe layout.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * The framework re-creates fragments through this constructor; inputs arrive only through the
     * arguments bundle.
     */
    public DebtCorpNsdRstDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.frag_debt_nsd_rst_details, container, false);
        try {

            context = view.getContext();
            mProgressBar = (ProgressBar) view.findViewById(R.id.myprogressbar);
            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);
            txt_val_isin = (TextView) view.findViewById(R.id.txt_val_isin);
            txt_val_secu_code = (TextView) view.findViewById(R.id.txt_val_secu_code);
            txt_val_ltp = (TextView) view.findViewById(R.id.txt_val_ltp);
            txt_val_Yield = (TextView) view.findViewById(R.id.txt_val_Yield);
            txt_val_lty = (TextView) view.findViewById(R.id.txt_val_lty);
            txt_val_wap = (TextView) view.findViewById(R.id.txt_val_wap);
            txt_val_way = (TextView) view.findViewById(R.id.txt_val_way);
            txt_val_Coupon = (TextView) view.findViewById(R.id.txt_val_Coupon);
            txt_val_Maturity = (TextView) view.findViewById(R.id.txt_val_Maturity);
            txt_val_Rating = (TextView) view.findViewById(R.id.txt_val_Rating);
            txt_val_Turnover = (TextView) view.findViewById(R.id.txt_val_Turnover);
            txt_val_Traded_Qty = (TextView) view.findViewById(R.id.txt_val_Traded_Qty);
            txt_val_Face_Value = (TextView) view.findViewById(R.id.txt_val_Face_Value);
            txt_val_Coupon_Frequency = (TextView) view.findViewById(R.id.txt_val_Coupon_Frequency);
            txt_val_Last_Interest_Payment_Date = (TextView) view.findViewById(R.id.txt_val_Last_Interest_Payment_Date);

            imtitle = (TextView) view.findViewById(R.id.imtitle);
            txt_script_name = (TextView) view.findViewById(R.id.txt_script_name);

            // Tints the spinner with the accent color, keeping its shape through SRC_ATOP.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);

            // getArguments is null when the fragment was added without a bundle; the next line
            // then throws, and the catch logs it, so no download starts and no refresh listener is
            // set.
            Bundle bundle = getArguments();
            ISSebiIsin = bundle.getString("ISSebiIsin");
            Scripname = bundle.getString("Scripname");
            Scrip_id = bundle.getString("ScriptID");
            OEID = bundle.getString("OEID");

            // The title comes from the arguments, so it shows while the details are still loading.
            txt_script_name.setText(Scripname);
            imtitle.setText(getResources().getString(R.string.title_corp_bond_nsd_rst));

            App.sendFirebaseAnalytics("DebtDetailsFragment");

            // The ids are copied into the task when it is built, so every refresh queries the same
            // values read here.
            new DownloadDebtDetails(true,Scrip_id,ISSebiIsin,OEID).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);


            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
                @Override
                public void onRefresh() {

                    // The new task starts 2.5 s after the pull; the refresh indicator is cleared
                    // when the task starts, not when data arrives.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            new DownloadDebtDetails(false,Scrip_id,ISSebiIsin,OEID).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);

                }});


        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG,"Error(MarketStasticsFragment):"+ Utilities.printErrorStack(e));
        }
        return view;
    }

    /**
     * Sets the title one step and the date header three steps below Sizes.textDataSize;
     * lbldatetime must already be bound.
     */
    private void settextsizes(View v){

        try {

            ((TextView) v.findViewById(R.id.imtitle)).setTextSize(Sizes.textDataSize-1);
            lbldatetime.setTextSize(Sizes.textDataSize-3);

        }catch (Exception ex){
            Log.e(App.TAG,"Error(MarketStasticsFragment.settextsizes):"+ Utilities.printErrorStack(ex));
        }
    }
    @Override
    public void onDestroy() {

        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG,"Error(onDestroy):"+e.toString());
        }
    }





    /**************DebtDetails******************************/

    private class DownloadDebtDetails extends AsyncTask<String, Void, String> {

        /**
         * Copies of the ids so doInBackground reads only task fields on the worker thread.
         */
        String scriptID, ISSebiIsin, Oeid;

        public DownloadDebtDetails(boolean loading, String scrip_id, String issin, String oeID) {
            this.scriptID = scrip_id;
            this.Oeid = oeID;
            this.ISSebiIsin = issin;
        }

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on a worker thread and touches no views; it returns the raw text for
            // onPostExecute.
            return getDebtInnerDetails(scriptID, ISSebiIsin, Oeid);
        }

        @Override
        protected void onPostExecute(String data) {

            try {

                // Empty text only prints a console message; the fields keep their earlier values.
                if (!data.equalsIgnoreCase("")) {

                    showgetDebtNsdRstDetailsList(data);



                } else {
                    System.out.println("No Data Arrived");

                }
                // The spinner is hidden on both branches; a null result throws on the check above,
                // is logged, and leaves it showing.
                mProgressBar.setVisibility(View.GONE);

            } catch (Exception e) {

                Log.e(App.TAG,"Error(DownloadDebtDetails.DownloadGainers2):"+ Utilities.printErrorStack(e));
            }

        }

    }

    private void showgetDebtNsdRstDetailsList(String data) {
        try {
            // Root fields are written before the trade array is parsed, so the header and static
            // fields update even if the array is missing.
            JSONObject jsonRootObject = new JSONObject(data);
            String tradeDate = jsonRootObject.getString("date");
            // getString turns a JSON null into the text "null", which is shown as "-".
            if(tradeDate.equalsIgnoreCase("null")){
                tradeDate = "-";
            }
            String status = jsonRootObject.getString("Status");
            // The non-short-circuit | evaluates both tests; a "null" or "-" status drops the
            // status part, otherwise it follows the date, e.g. date text T and Status Open show "T
            // | Open".
            if(status.equalsIgnoreCase("null") | status.equalsIgnoreCase("-")){
                status = "";
            }else{
                status = " | "+jsonRootObject.getString("Status");
            }
            lbldatetime.setText(tradeDate+status);

            txt_val_isin.setText(jsonRootObject.getString("ISSebiIsin"));
            txt_val_secu_code.setText(jsonRootObject.getString("ISSecurityName"));
            txt_val_Coupon.setText(jsonRootObject.getString("ISCouponRate"));
            txt_val_Maturity.setText(jsonRootObject.getString("ISMaturityDate"));
            txt_val_Rating.setText(jsonRootObject.getString("ISCreditRating"));
            txt_val_Face_Value.setText(jsonRootObject.getString("ISFaceValue"));

            JSONArray jsonArray = null;

            try {
                // The array is read as text and re-parsed; a missing key or non-array text shows
                // the no-data toast and returns, leaving the trade fields as they were.
                jsonArray = new JSONArray(jsonRootObject.getString("_ScriptTradeData"));

            }catch (JSONException e){
                App.showToast(getResources().getString(R.string.msg_no_data));
                e.printStackTrace();
                return;
            }

            // An empty array only shows the toast; otherwise only index 0 is read and later
            // entries are ignored.
            if (jsonArray.toString().equals("[]") || jsonArray.length() == 0) {
                App.showToast(getResources().getString(R.string.msg_no_data));
            } else{

                // Each getString throws on a missing key, which stops the remaining assignments
                // and is logged by the outer catch; fields already set keep their new values.
                txt_val_ltp.setText(jsonArray.getJSONObject(0).getString("CMBPLastTradePrice"));
                txt_val_wap.setText(jsonArray.getJSONObject(0).getString("CMBPAvgTradePrice"));
                txt_val_way.setText(jsonArray.getJSONObject(0).getString("CMBPAvgYield"));
                txt_val_Turnover.setText(jsonArray.getJSONObject(0).getString("CMBPTotTradeValue"));
                txt_val_Traded_Qty.setText(jsonArray.getJSONObject(0).getString("Traded_Qty"));
                txt_val_Coupon_Frequency.setText(jsonArray.getJSONObject(0).getString("Coupon_Frequency"));
                txt_val_Last_Interest_Payment_Date.setText(jsonArray.getJSONObject(0).getString("Last_InterestPay_Date"));
            }


        } catch (Exception je) {
            Log.e(App.TAG,"Error(showgetDebtNsdRstDetailsList):"+ Utilities.printErrorStack(je));
        }

    }
    /**
     * Runs on the worker thread with a new Fetch per call, passing the ids in the order script id,
     * ISIN, OEID.
     */
    private String getDebtInnerDetails(String scriptID, String ISSebiIsin, String Oeid) {

        Fetch fd = new Fetch();
        return fd.getDebtInnerNsdRstDetails(scriptID, ISSebiIsin, Oeid);
    }
}
