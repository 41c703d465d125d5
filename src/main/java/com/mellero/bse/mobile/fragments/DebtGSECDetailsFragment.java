/*
 * Shows a detail sheet for one government-security scrip. onCreateView binds the labels, reads the
 * scrip name and id from the fragment arguments, and starts a DownloadDebtDetails task. That task
 * calls Fetch.getDebtGsecInnerDetails on a worker thread. Back on the main thread, it passes a
 * non-empty reply to showgetDebtDetailsList, which fills the labels from the first object of a
 * JSON array. Swipe-to-refresh schedules another download 2.5 seconds later through
 * refreshHandler, whose pending runnables are dropped in onDestroyView. OEID keeps its empty
 * initial value and is passed as-is to the fetch.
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

public class DebtGSECDetailsFragment extends Fragment {
    private ProgressBar mProgressBar;
    private View rootView = null;
    private LinearLayout myview = null;
    private HomeActivity actHome;
    private Context context;
    /**
     * Label views are looked up once in onCreateView; the download result writes into them later,
     * so they must be bound before any task finishes.
     */
    private TextView lbldatetime,
            txt_val_isin,
            txt_val_secu_name,
            txt_val_ltp,
            txt_val_lty,
            txt_val_wap,
            txt_val_way,
            txt_val_Coupon,
            txt_val_Maturity,
            txt_val_Rating,
            txt_val_Turnover,
            txt_val_Face_Value,
            txt_val_Yield, txt_val_Next_Interest_Payment_Date,imtitle,txt_script_name;
    /**
     * Scrip_id comes from the "ScriptID" argument and is reused by every refresh; script_name
     * comes from "scrip_name" and is only shown in the header.
     */
    private String Scrip_id = "", OEID = "",script_name;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * carries the delayed refresh runnables so they can be cancelled together.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Passing null removes every pending runnable and message, so a delayed download cannot
        // start after this view and its labels are gone.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public DebtGSECDetailsFragment() {
    }

    /**
     * Everything after inflation sits in one try block. If the arguments or a view id are missing,
     * the error is logged and the partly bound view is still returned, with the spinner left
     * visible and no download started.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.frag_debt_gsec_details, container, false);

        try {
            context = itemView.getContext();
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.myprogressbar);

            lbldatetime = (TextView) itemView.findViewById(R.id.lbldatetime);
            txt_val_isin = (TextView) itemView.findViewById(R.id.txt_val_isin);
            txt_val_secu_name = (TextView) itemView.findViewById(R.id.txt_val_secu_name);
            txt_val_ltp = (TextView) itemView.findViewById(R.id.txt_val_ltp);
            txt_val_lty = (TextView) itemView.findViewById(R.id.txt_val_lty);
            txt_val_wap = (TextView) itemView.findViewById(R.id.txt_val_wap);
            txt_val_way = (TextView) itemView.findViewById(R.id.txt_val_way);
            txt_val_Coupon = (TextView) itemView.findViewById(R.id.txt_val_Coupon);
            txt_val_Maturity = (TextView) itemView.findViewById(R.id.txt_val_Maturity);
            txt_val_Rating = (TextView) itemView.findViewById(R.id.txt_val_Rating);
            txt_val_Turnover = (TextView) itemView.findViewById(R.id.txt_val_Turnover);
            txt_val_Face_Value = (TextView) itemView.findViewById(R.id.txt_val_Face_Value);
            txt_val_Yield = (TextView) itemView.findViewById(R.id.txt_val_Yield);
            txt_val_Next_Interest_Payment_Date = (TextView) itemView.findViewById(R.id.txt_val_Next_Interest_Payment_Date);
            imtitle = (TextView) itemView.findViewById(R.id.imtitle);
            txt_script_name = (TextView) itemView.findViewById(R.id.txt_script_name);


            // SRC_ATOP keeps the spinner drawable's shape and replaces its color with the accent
            // color.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setVisibility(View.VISIBLE);

            // getArguments must have been set by the caller; a null bundle throws here and lands
            // in the catch, skipping the download.
            Bundle bundle = this.getArguments();
            script_name = bundle.getString("scrip_name");
            Scrip_id = bundle.getString("ScriptID");

            txt_script_name.setText(script_name);
            imtitle.setText(getResources().getString(R.string.title_gsec_head));

            App.sendFirebaseAnalytics("DebtGSECDetailsFragment");

            // The empty string passed to execute is ignored, because doInBackground reads the ids
            // stored in the task instead.
            new DownloadDebtDetails(true, Scrip_id, OEID).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) itemView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The download starts 2.5 seconds after the pull, and the refresh
                            // indicator is cleared as soon as the new task is queued, not when its
                            // result arrives.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadDebtDetails(false, Scrip_id, OEID).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );


        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(App.TAG, "Error(DebtGSECDetailsFragment):" + Utilities.printErrorStack(e));
        }
        return itemView;
    }

    /**
     * Sizes the title one step and the date label three steps below Sizes.textDataSize, so a value
     * of 14 gives 13 and 11. lbldatetime must already be bound, or the call falls into the catch.
     */
    private void settextsizes(View rootView) {
        try {

            TextView imtitle = (TextView) rootView.findViewById(R.id.imtitle);
            imtitle.setTextSize(Sizes.textDataSize - 1);
            lbldatetime.setTextSize(Sizes.textDataSize - 3);


        } catch (Exception e) {
            Log.e(App.TAG, "Error(MarketStasticsFragment.settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Any exception from the superclass teardown is logged rather than propagated.
     */
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * A reply that is not a JSON array shows the no-data toast and returns early, leaving the
     * previous label text in place.
     */
    private void showgetDebtDetailsList(String oldResponce) {
        JSONArray jsonobjectOld = null;
        try {
            try {
                jsonobjectOld = new JSONArray(oldResponce);
            } catch (JSONException e) {
                App.showToast(getResources().getString(R.string.msg_no_data));
                e.printStackTrace();
                return;
            }

            // The string check and the length check both match an empty array; either one shows
            // the toast and leaves the labels untouched.
            if (jsonobjectOld.toString().equals("[]") || jsonobjectOld.length() == 0) {
                App.showToast(getResources().getString(R.string.msg_no_data));
            } else {

                String Status = (jsonobjectOld.getJSONObject(0).getString("Status").equalsIgnoreCase("null") ? "" : jsonobjectOld.getJSONObject(0).getString("Status"));
                // The literal text "null" in Date is shown as an empty label instead of the word.
                String Date = (jsonobjectOld.getJSONObject(0).getString("Date").equalsIgnoreCase("null") ? "" : jsonobjectOld.getJSONObject(0).getString("Date"));
                lbldatetime.setText(Date);

                // Fields are read with getString, so a missing key throws JSONException. The
                // labels after it keep their old text, and the catch hides the spinner and shows
                // the no-data toast.
                txt_val_isin.setText((jsonobjectOld.getJSONObject(0).getString("ISSebiIsin")));
                txt_val_secu_name.setText((jsonobjectOld.getJSONObject(0).getString("ISSecurityName")));
                txt_val_ltp.setText((jsonobjectOld.getJSONObject(0).getString("CMBPLastTradePrice")));
                // The "Yield" key fills both this label and txt_val_Yield below.
                txt_val_lty.setText((jsonobjectOld.getJSONObject(0).getString("Yield")));
                txt_val_wap.setText((jsonobjectOld.getJSONObject(0).getString("CMBPAvgTradePrice")));
                txt_val_way.setText((jsonobjectOld.getJSONObject(0).getString("CMBPAvgYield")));
                txt_val_Coupon.setText((jsonobjectOld.getJSONObject(0).getString("ISCouponRate")));
                txt_val_Maturity.setText((jsonobjectOld.getJSONObject(0).getString("ISMaturityDate")));
                txt_val_Rating.setText((jsonobjectOld.getJSONObject(0).getString("ISCreditRating")));
                txt_val_Turnover.setText((jsonobjectOld.getJSONObject(0).getString("CMBPTotTradeValue")));
                txt_val_Face_Value.setText((jsonobjectOld.getJSONObject(0).getString("ISFaceValue")));
                txt_val_Yield.setText((jsonobjectOld.getJSONObject(0).getString("Yield")));
                txt_val_Next_Interest_Payment_Date.setText((jsonobjectOld.getJSONObject(0).getString("lastinterestpaymentdate")));

            }
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            App.showToast(getResources().getString(R.string.msg_no_data));
            Log.e(App.TAG, "Error(showgetDebtDetailsList):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * Called only from doInBackground, so the Fetch call runs off the main thread.
     */
    private String getDebtInnerDetails(String Scripid, String OEID) {
        Fetch fet = new Fetch();
        return fet.getDebtGsecInnerDetails(Scripid, OEID);
    }

    private class DownloadDebtDetails extends AsyncTask<String, Void, String> {
        String scriptID;
        String Oeid;

        public DownloadDebtDetails(boolean showDialog, String scriptID, String oeid) {
            this.scriptID = scriptID;
            Oeid = oeid;
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            return getDebtInnerDetails(scriptID, Oeid);
        }

        /**
         * A null result throws on equalsIgnoreCase and goes to the catch, which still hides the
         * spinner. An empty string is only printed to standard output, so the labels keep what
         * they showed before.
         */
        protected void onPostExecute(String result) {
            try {

                if (!result.equalsIgnoreCase("")) {
                    showgetDebtDetailsList(result);
                } else {
                    System.out.println("No Data Arrived");
                }
                mProgressBar.setVisibility(View.GONE);

            } catch (Exception e) {
                mProgressBar.setVisibility(View.GONE);
                Log.e(App.TAG, "Error(DownloadDebtDetails.DownloadGainers2):" + Utilities.printErrorStack(e));

            }
        }

    }



}
