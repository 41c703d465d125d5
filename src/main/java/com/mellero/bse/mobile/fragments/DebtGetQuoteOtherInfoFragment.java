/*
 * Shows extra details for a debt scrip in a set of labels. onCreateView binds the labels, takes
 * the scrip id from the "scrips" argument, and starts DownloadDebtGetQuoteOtherInfoDetails, whose
 * constructor shows a ProgressD dialog. The task calls Fetch.getDebtOthersDetails on a worker
 * thread. On the main thread, a non-empty result goes to showgetDebtOtherInfoList, which fills the
 * labels from the first object of a JSON array. The dialog is dismissed on every exit of
 * onPostExecute. Swipe-to-refresh queues a new download 2.5 seconds later without the dialog, and
 * onDestroyView cancels any refresh still waiting.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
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
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.dialog.ProgressD;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;

public class DebtGetQuoteOtherInfoFragment extends Fragment {
    /**
     * Created in onCreateView and shown by the first task's constructor. Both
     * showgetDebtOtherInfoList and onPostExecute dismiss it, so one load dismisses it more than
     * once.
     */
    private ProgressD progressD;
    private View rootView = null;
    private LinearLayout myview = null;
    private HomeActivity actHome;
    private Context context;
    private TextView txt_val_Issuer_Name, txt_val_ytm, txt_val_nxt_pay_date, txt_val_Coupon,
            txt_val_Maturity, txt_val_Rating, txt_val_group, txt_val_var_elm, txt_val_Industry;
    /**
     * Scrip_id is read from the "scrips" argument key, unlike the detail screen's "ScriptID", and
     * is reused by each refresh.
     */
    private String Scrip_id = "", OEID = "", SCRIPCODE = "", script_name;
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // Dropping pending runnables keeps a delayed refresh from starting after the labels are
        // torn down.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public DebtGetQuoteOtherInfoFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.frag_debt_get_quote_others_info, container, false);

        try {
            context = itemView.getContext();
            // The dialog must exist before the first task is built, because that task's
            // constructor calls show on it.
            progressD = new ProgressD(context);

            Bundle bundle = this.getArguments();


            // A missing arguments bundle throws here and falls into the catch, so no labels are
            // bound and no download starts.
            Scrip_id = bundle.getString("scrips");

            txt_val_Issuer_Name = (TextView) itemView.findViewById(R.id.txt_val_Issuer_Name);
            txt_val_ytm = (TextView) itemView.findViewById(R.id.txt_val_ytm);
            txt_val_nxt_pay_date = (TextView) itemView.findViewById(R.id.txt_val_nxt_pay_date);
            txt_val_Coupon = (TextView) itemView.findViewById(R.id.txt_val_Coupon);
            txt_val_Maturity = (TextView) itemView.findViewById(R.id.txt_val_Maturity);
            txt_val_Rating = (TextView) itemView.findViewById(R.id.txt_val_Rating);
            txt_val_group = (TextView) itemView.findViewById(R.id.txt_val_group);
            txt_val_var_elm = (TextView) itemView.findViewById(R.id.txt_val_var_elm);
            txt_val_Industry = (TextView) itemView.findViewById(R.id.txt_val_Industry);


            App.sendFirebaseAnalytics("DebtGetQouteOtherInfo");

            // Passing true makes the task constructor show the dialog at once, before execute is
            // called.
            new DownloadDebtGetQuoteOtherInfoDetails(true, Scrip_id).execute("");

            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) itemView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The fetch waits 2500 ms. The swipe indicator is turned off as soon
                            // as the task starts, and passing false means no dialog appears.
                            refreshHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DownloadDebtGetQuoteOtherInfoDetails(false, Scrip_id).execute("");
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 2500);
                        }
                    }
            );


        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(App.TAG, "Error(MarketStasticsFragment):" + Utilities.printErrorStack(e));
        }
        return itemView;
    }

    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * Dismisses the dialog first, then parses the reply as a JSON array. A parse error or a
     * missing key goes to the catch and is only logged, so no toast appears for malformed data.
     */
    private void showgetDebtOtherInfoList(String oldResponce) {
        JSONArray jsonobjectOld = null;
        try {
            progressD.dismiss();
            jsonobjectOld = new JSONArray(oldResponce);
            if (jsonobjectOld.toString().equals("[]") || jsonobjectOld.length() == 0) {
                App.showToast(getResources().getString(R.string.msg_no_data));
            } else {


                txt_val_Issuer_Name.setText((jsonobjectOld.getJSONObject(0).getString("ISCompanyName")));
                txt_val_ytm.setText((jsonobjectOld.getJSONObject(0).getString("YIELD")));
                txt_val_nxt_pay_date.setText((jsonobjectOld.getJSONObject(0).getString("lastinterestpaymentdate")));
                txt_val_Coupon.setText((jsonobjectOld.getJSONObject(0).getString("ISCouponRate")));
                txt_val_Maturity.setText((jsonobjectOld.getJSONObject(0).getString("ISMaturityDate")));
                txt_val_Rating.setText((jsonobjectOld.getJSONObject(0).getString("ISCreditRating")));
                txt_val_group.setText((jsonobjectOld.getJSONObject(0).getString("GROUP_CODE")));
                // Two keys are joined with a slash, so VAR_MARGIN 12.5 and ELR 2 display as
                // "12.5/2".
                txt_val_var_elm.setText((jsonobjectOld.getJSONObject(0).getString("VAR_MARGIN")) + "/" + (jsonobjectOld.getJSONObject(0).getString("ELR")));
                txt_val_Industry.setText((jsonobjectOld.getJSONObject(0).getString("INDUSTRY_NAME")));

            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgetDebtOtherInfoList):" + Utilities.printErrorStack(e));
            progressD.dismiss();
        }
    }

    private String getDebtOthersDetails(String Scripid) {
        Fetch fet = new Fetch();
        return fet.getDebtOthersDetails(Scripid);
    }

    private class DownloadDebtGetQuoteOtherInfoDetails extends AsyncTask<String, Void, String> {
        String scriptID;

        /**
         * The dialog is shown on whichever thread builds the task, before any background work
         * starts.
         */
        public DownloadDebtGetQuoteOtherInfoDetails(boolean showDialog, String scriptId) {
            this.scriptID = scriptId;
            if (showDialog) {
                progressD.show();
            }
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            return getDebtOthersDetails(scriptID);
        }

        /**
         * A null result throws and still reaches the dismiss in the catch; an empty string is only
         * printed.
         */
        protected void onPostExecute(String result) {
            try {
                if (!result.equalsIgnoreCase("")) {
                    showgetDebtOtherInfoList(result);
                } else {
                    System.out.println("No Data Arrived");
                }
                progressD.dismiss();
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadDebtGetQuoteOtherInfoDetails.DownloadGainers2):" + Utilities.printErrorStack(e));
                progressD.dismiss();
            }
        }

    }


}
