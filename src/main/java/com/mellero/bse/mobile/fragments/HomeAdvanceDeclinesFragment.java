/*
 * Home card that fetches two rows of data with fixed request parameters. It shows each row as a
 * name with three values in a 2×3 grid of text cells, plus an "As on" date. The refresh icon
 * repeats the request, and tapping the header asks App.homeActivity to add fragment 2 with tabPos
 * 1. setCMIEParam copies one row into the shared fields indxnm through rurl, and
 * setCMIEIndicesDetails reads them straight after each call. For that reason the date shown comes
 * from the second row's dttm.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdvanceDeclinesFragment extends Fragment implements View.OnClickListener {
    String port = "advDeclines";
    private ProgressBar mProgressBar;
    private TextView cell_11_change, cell_12_change, cell_13_change,
            cell_21_change, cell_22_change, cell_23_change;
    private TextView txtCMIEInd1, txtCMIEInd2;
    private TextView lbldatetime;
    private View view;
    private ImageView img_refresh;
    private final String FLAG = "2";
    private final String PAGE = "1";
    private final String ROW_COUNT = "2";
    /**
     * FLAG, PAGE, ROW_COUNT and FIELDS are passed unchanged to Fetch.getCMIEIndicesData on both
     * the initial load and a refresh.
     */
    private final String FIELDS = "2,3,4,5,7";

    /**
     * Scratch values overwritten by each setCMIEParam call. They hold whichever row was parsed
     * last.
     */
    private String indxnm = "", dttm = "", ind = "", ubn = "", rurl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_home_cmie_indices, container, false);
        try {
            TableLayout tblHeader_1 = (TableLayout) view.findViewById(R.id.titlelayout2);
            tblHeader_1.setOnClickListener((View.OnClickListener) this);

            txtCMIEInd1 = (TextView) view.findViewById(R.id.txtCMIEInd1);
            cell_11_change = (TextView) view.findViewById(R.id.cell_11_change);
            cell_12_change = (TextView) view.findViewById(R.id.cell_12_change);
            cell_13_change = (TextView) view.findViewById(R.id.cell_13_change);

            txtCMIEInd2 = (TextView) view.findViewById(R.id.txtCMIEInd2);
            cell_21_change = (TextView) view.findViewById(R.id.cell_21_change);
            cell_22_change = (TextView) view.findViewById(R.id.cell_22_change);
            cell_23_change = (TextView) view.findViewById(R.id.cell_23_change);

            lbldatetime = (TextView) view.findViewById(R.id.lbldatetime);

            img_refresh = (ImageView) view.findViewById(R.id.img_refresh_title);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            img_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        makeJsonObjReq(FLAG, PAGE, ROW_COUNT, FIELDS);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeAdvanceDeclinesFragment.onClick):" + Utilities.printErrorStack(e));
                    }
                }
            });

            // Initial load; later loads come only from the refresh icon.
            makeJsonObjReq(FLAG, PAGE, ROW_COUNT, FIELDS);
            settextsizes(view);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeAdvanceDeclinesFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return view;
    }

    /**
     * Opens the URL with ACTION_VIEW. startActivity throws ActivityNotFoundException if no
     * installed app handles it.
     */
    protected void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The parameter view and the field this.view are the same object here, because onCreateView
     * passes its inflated view. The title uses textDataSize, names use HomeCellDataSize, labels
     * two less and values three less.
     */
    private void settextsizes(View view) {
        try {
            TextView txtHeader = (TextView) view.findViewById(R.id.txt_title);
            txtHeader.setTextSize(Sizes.textDataSize);

            TextView cell_11_name = (TextView) this.view.findViewById(R.id.cell_11_name);
            TextView cell_12_name = (TextView) this.view.findViewById(R.id.cell_12_name);
            TextView cell_13_name = (TextView) this.view.findViewById(R.id.cell_13_name);

            TextView cell_21_name = (TextView) this.view.findViewById(R.id.cell_21_name);
            TextView cell_22_name = (TextView) this.view.findViewById(R.id.cell_22_name);
            TextView cell_23_name = (TextView) this.view.findViewById(R.id.cell_23_name);

            int textDataSize = Sizes.HomeCellDataSize;
            int textLabelSize = textDataSize - 2;
            int textChgSize = textDataSize - 3;
            txtCMIEInd1.setTextSize(textDataSize);
            txtCMIEInd2.setTextSize(textDataSize);

            cell_11_name.setTextSize(textLabelSize);
            cell_12_name.setTextSize(textLabelSize);
            cell_13_name.setTextSize(textLabelSize);

            cell_21_name.setTextSize(textLabelSize);
            cell_22_name.setTextSize(textLabelSize);
            cell_23_name.setTextSize(textLabelSize);

            cell_11_change.setTextSize(textChgSize);
            cell_12_change.setTextSize(textChgSize);
            cell_13_change.setTextSize(textChgSize);

            cell_21_change.setTextSize(textChgSize);
            cell_22_change.setTextSize(textChgSize);
            cell_23_change.setTextSize(textChgSize);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * doInBackground reads the captured final arguments; the values given to execute are not read.
     */
    private void makeJsonObjReq(final String flag, final String pageno, final String count, final String fields) {
        try {
            new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shown before every request, so repeated refresh taps each show it again.
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... params) {
                    // An empty string on failure makes onPostExecute skip parsing. The progress
                    // bar is then hidden by onPostExecute instead of setCMIEIndicesDetails.
                    String response = "";
                    try {
                        Fetch fetchCMIEIndices = new Fetch();
                        response = fetchCMIEIndices.getCMIEIndicesData(flag, pageno, count, fields);
                    } catch (Exception e) {
                        Log.d(App.TAG, "Error:" + Utilities.printErrorStack(e));
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(final String strjson) {
                    super.onPostExecute(strjson);
                    try {
                        String tag = "";
                        if (isAdded()) {
                            tag = getResources().getString(R.string.app_name);
                        }
                        // A non-empty reply is parsed as a JSON array. If the text is not a JSON
                        // array, the exception is caught below and the progress bar stays visible.
                        if (strjson.length() > 0) {
                            JSONArray jsonArray = new JSONArray(strjson);
                            setCMIEIndicesDetails(jsonArray);
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Log.d(App.TAG, "Error:" + Utilities.printErrorStack(e));
                    }
                }
            }.execute(pageno, count, fields);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeAdvanceDeclinesFragment.makeJsonObjReq):" + Utilities.printErrorStack(e));
        }
    }

    /**
     * The progress bar is hidden before parsing, so it is gone even if a row or the date fails to
     * parse.
     */
    protected void setCMIEIndicesDetails(JSONArray jsonArray) {
        mProgressBar.setVisibility(View.GONE);
        try {
            // Rows 0 and 1 are both required. With only one row, the first row is shown and the
            // JSONException is logged here.
            JSONObject aJsonObject = jsonArray.getJSONObject(0);
            setCMIEParam(aJsonObject);
            txtCMIEInd1.setText(indxnm);
            cell_11_change.setText(ind);
            cell_12_change.setText(ubn);
            cell_13_change.setText(rurl);

            aJsonObject = jsonArray.getJSONObject(1);
            setCMIEParam(aJsonObject);
            txtCMIEInd2.setText(indxnm);
            cell_21_change.setText(ind);
            cell_22_change.setText(ubn);
            cell_23_change.setText(rurl);

            // dttm is expected as month/day/year plus a time. Splitting on '/' gives three parts,
            // and the year is taken before the space. Month 3 becomes Calendar index 2 and prints
            // as "Mar" in "dd MMM yy". A non-numeric part throws NumberFormatException, which is
            // not caught here and reaches the catch in onPostExecute.
            String[] dttm_arr = dttm.split("\\/");
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy", Locale.US);
            Calendar cal = Calendar.getInstance();

            // dttm is month/day/year followed by the time
            int year = Integer.parseInt(dttm_arr[2].split(" ")[0]);
            int month = Integer.parseInt(dttm_arr[0]) - 1;
            int date = Integer.parseInt(dttm_arr[1]);
            // Only the date fields are set; the time keeps the current clock, and it is not
            // printed.
            cal.set(year, month, date);

            String dttm1 = sdf.format(cal.getTime());
            lbldatetime.setText("As on " + dttm1);

        } catch (JSONException e) {
            Log.e(App.TAG, "Error(HomeAdvanceDeclinesFragment.setCMIEIndicesDetails):" + Utilities.printErrorStack(e));
            e.printStackTrace();
        }
    }

    /**
     * Fields are read in order. A missing key stops the method, so earlier fields hold this row
     * while later ones keep the previous row's values.
     */
    private void setCMIEParam(JSONObject aJsonObject) {
        try {
            indxnm = aJsonObject.getString("indxnmreg");
            dttm = aJsonObject.getString("dttm");
            ind = aJsonObject.getString("ind");
            ubn = aJsonObject.getString("ubn");
            rurl = aJsonObject.getString("rurl");
        } catch (JSONException e) {
            Log.e(App.TAG, "Error(HomeAdvanceDeclinesFragment.setCMIEParam):" + Utilities.printErrorStack(e));
            e.printStackTrace();
        }
    }

    /**
     * Handles header taps only; the refresh icon has its own listener.
     */
    @Override
    public void onClick(View view) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("tabPos", 1);
            App.homeActivity.addFragment(2, bundle);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onClick):" + Utilities.printErrorStack(e));
        }
    }
}
