/*
 * Shows the trade details of one debt instrument. onCreateView binds the labels, reads the name
 * and ID from the fragment arguments and starts a DownloadDebtDetails task. The task fetches a
 * response string in the background and, on the main thread, passes a non-empty result to
 * showgetDebtDetailsList. That method fills the header label and every detail label from the first
 * element of the response's trade array. A swipe-to-refresh gesture queues another download on
 * refreshHandler, and onDestroyView clears that queue.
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

public class DebtDetailsFragment extends Fragment {
    private View rootView = null;
    private LinearLayout myview = null;
    private HomeActivity actHome;
    private ProgressBar mProgressBar;
    private Context context;

    private TextView lbldatetime;
    private TextView imtitle;
    private TextView txt_script_name;
    private TextView txt_val_isin;
    private TextView txt_val_secu_name;
    private TextView txt_val_ltp;
    private TextView txt_val_lty;
    private TextView txt_val_wap;
    private TextView txt_val_way;
    private TextView txt_val_Coupon;
    private TextView txt_val_Maturity;
    private TextView txt_val_Rating;
    private TextView txt_val_Turnover;
    private TextView txt_val_Face_Value;
    private TextView txt_val_Coupon_Frequency;
    private TextView txt_val_Last_Interest_Payment_Date;

    private String Scrip_id = "";
    /**
     * Nothing in this class reassigns OEID, so every download sends this initial value as its
     * second parameter.
     */
    private String OEID = "";
    private String script_name;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, normally
     * the main thread, so its delayed refresh runnables may touch views.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onDestroyView() {
        // This clears any refresh still inside its 2500 ms delay before the views are torn down;
        // otherwise that runnable could start a download whose result is written into detached
        // views.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_debt_details, container,
                false);
        try {
            context = rootView.getContext();
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            txt_val_isin = (TextView) rootView.findViewById(R.id.txt_val_isin);
            txt_val_secu_name = (TextView) rootView.findViewById(R.id.txt_val_secu_name);
            txt_val_ltp = (TextView) rootView.findViewById(R.id.txt_val_ltp);
            txt_val_lty = (TextView) rootView.findViewById(R.id.txt_val_lty);
            txt_val_wap = (TextView) rootView.findViewById(R.id.txt_val_wap);
            txt_val_way = (TextView) rootView.findViewById(R.id.txt_val_way);
            txt_val_Coupon = (TextView) rootView.findViewById(R.id.txt_val_Coupon);
            txt_val_Maturity = (TextView) rootView.findViewById(R.id.txt_val_Maturity);
            txt_val_Rating = (TextView) rootView.findViewById(R.id.txt_val_Rating);
            txt_val_Turnover = (TextView) rootView.findViewById(R.id.txt_val_Turnover);
            txt_val_Face_Value = (TextView) rootView.findViewById(R.id.txt_val_Face_Value);
            txt_val_Coupon_Frequency = (TextView) rootView.findViewById(R.id.txt_val_Coupon_Frequency);
            txt_val_Last_Interest_Payment_Date = (TextView) rootView.findViewById(R.id.txt_val_Last_Interest_Payment_Date);
            imtitle = (TextView) rootView.findViewById(R.id.imtitle);
            txt_script_name = (TextView) rootView.findViewById(R.id.txt_script_name);
            // SRC_ATOP paints the accent colour only where the spinner drawable is already opaque,
            // keeping its shape.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            // The bar stays visible until onPostExecute of a download hides it, and refreshes
            // never show it again.
            mProgressBar.setVisibility(View.VISIBLE);
            // The arguments must carry "scrip_name" and "ScriptID". If they are null, the
            // exception lands in the catch below, so neither the first download nor the refresh
            // listener is set up.
            Bundle args = getArguments();
            script_name = args.getString("scrip_name");
            Scrip_id = args.getString("ScriptID");
            txt_script_name.setText(script_name);
            imtitle.setText(getResources().getString(R.string.title_corp_otc_hed));
            App.sendFirebaseAnalytics("DebtDetailsFragment");
            // AsyncTask.execute has to be called on the main thread, and onCreateView runs there.
            new DownloadDebtDetails(true, Scrip_id, OEID).execute("");
            final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0, R.color.blue_2_0, R.color.green_2_0);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The new task starts after a 2500 ms delay and the spinner is cleared as soon
                    // as it starts, so the refresh indicator does not wait for the data to arrive.
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadDebtDetails(false, Scrip_id, OEID).execute("");
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
                }
            });
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(App.TAG, "Error(MarketStasticsFragment):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    //Text Size
    private void settextsizes(View rootView) {
        // This uses the lbldatetime field bound in onCreateView, so it only works after that
        // binding. The title is one unit below Sizes.textDataSize and the date label is three
        // units below.
        try {
            TextView imtitle = (TextView) rootView.findViewById(R.id.imtitle);
            imtitle.setTextSize(Sizes.textDataSize - 1);
            lbldatetime.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(MarketStasticsFragment.settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }


    /**
     * The result must be a JSON object with "Date", "Status" and "_objTradeDetails". getString
     * throws on a missing key, and that lands in the outer catch, which only logs the error.
     */
    private void showgetDebtDetailsList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A literal "null" in any letter case is shown as "-".
            String date = json.getString("Date").equalsIgnoreCase("null") ? "-" : json.getString("Date");
            // Status is dropped when it is "null" or "-"; otherwise it is appended after a
            // separator. For example, Date "X" with Status "S" gives "X | S", and Date "null" with
            // Status "-" gives just "-".
            String status = (json.getString("Status").equalsIgnoreCase("null") | json.getString("Status").equalsIgnoreCase("-")) ? "" : " | " + json.getString("Status");
            lbldatetime.setText(date + status);
            // When org.json's getString meets a nested array, it returns that array's JSON text,
            // which is parsed again below. A value that is not an array text makes the parse fail
            // and shows the no-data toast. The header label has already been updated by then.
            String _listjson = json.getString("_objTradeDetails");
            JSONArray jsonarray = null;
            try {
                jsonarray = new JSONArray(_listjson);
            } catch (JSONException e) {
                App.showToast(getResources().getString(R.string.msg_no_data));
                e.printStackTrace();
                return;
            }

            // Both checks detect the same empty array. In that case the detail labels keep
            // whatever they showed before.
            if (jsonarray.toString().equals("[]") || jsonarray.length() == 0) {
                App.showToast(getResources().getString(R.string.msg_no_data));
            } else {

                // Only the first array element is read. The labels are filled in order, so if a
                // key is missing, the labels above it are already updated and the labels after it
                // keep their old text.
                txt_val_isin.setText(jsonarray.getJSONObject(0).getString("ISSebiIsin"));
                txt_val_secu_name.setText(jsonarray.getJSONObject(0).getString("OESymbol"));
                txt_val_ltp.setText(jsonarray.getJSONObject(0).getString("CMBPLastTradePrice"));
                txt_val_lty.setText(jsonarray.getJSONObject(0).getString("Yield"));
                txt_val_wap.setText(jsonarray.getJSONObject(0).getString("CMBPAvgTradePrice"));
                txt_val_way.setText(jsonarray.getJSONObject(0).getString("CMBPAvgYield"));
                txt_val_Coupon.setText(jsonarray.getJSONObject(0).getString("OEIssueCouponRate"));
                txt_val_Maturity.setText(jsonarray.getJSONObject(0).getString("OEIssueMaturityDate"));
                txt_val_Rating.setText(jsonarray.getJSONObject(0).getString("ISCreditRating"));
                txt_val_Turnover.setText(jsonarray.getJSONObject(0).getString("CMBPLastTradeValue"));
                txt_val_Face_Value.setText(jsonarray.getJSONObject(0).getString("ISFaceValue"));
                txt_val_Coupon_Frequency.setText(jsonarray.getJSONObject(0).getString("CouponFrequency"));
                txt_val_Last_Interest_Payment_Date.setText(jsonarray.getJSONObject(0).getString("LastInterestPaymentDate"));

            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(showgetDebtDetailsList):" + Utilities.printErrorStack(e));
        }
    }

    //Call API
    private String getDebtInnerDetails(String scriptCode, String OEID) {
        // A new Fetch is created for every call. The call comes from doInBackground, so it runs
        // off the main thread.
        return new Fetch().getDebtInnerDetails(scriptCode, OEID);
    }

    private class DownloadDebtDetails extends AsyncTask<String, Void, String> {
        /**
         * The IDs are copied when the task is built, so each refresh sends the values current at
         * that moment.
         */
        String scriptID, Oeid;

        public DownloadDebtDetails(boolean isLazyLoad, String scriptID, String Oeid) {
            this.scriptID = scriptID;
            this.Oeid = Oeid;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * This runs on a worker thread and therefore touches no views; all rendering happens in
         * onPostExecute.
         */
        protected String doInBackground(String... arg0) {
            String output = getDebtInnerDetails(scriptID, Oeid);
            return output;
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty response only prints a console line, and the labels keep their previous
                // values.
                if (!result.equalsIgnoreCase("")) {
                    showgetDebtDetailsList(result);
                } else {
                    System.out.println("No Data Arrived");
                }
                // This line is reached whether or not parsing succeeds, because
                // showgetDebtDetailsList catches its own exceptions. The spinner is therefore
                // hidden after any non-throwing result.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(DownloadDebtDetails.DownloadGainers2):" + Utilities.printErrorStack(e));
            }
        }
    }
}
