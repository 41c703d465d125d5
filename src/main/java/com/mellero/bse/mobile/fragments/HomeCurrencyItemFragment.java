/*
 * Fetches one page of currency quotes in the background and shows up to six of them in a
 * two-by-three grid of cells inside a view pager page. onCreateView inflates the layout, reads the
 * page "position" argument, shows the spinner and calls makeRequest. The AsyncTask there passes
 * page number, item count and field list to Fetch off the main thread, then parses the returned
 * JSON array on the main thread and hands it to binddata. binddata finds each cell's views by
 * building resource id names, fills in the text, colors the cell by the sign of CHANGE and
 * attaches a click handler that opens another screen with the quote's scrip code and expiry date.
 * Each stage logs and swallows its own exceptions, so a failure leaves the page partly filled
 * rather than crashing.
 */
package com.mellero.bse.mobile.fragments;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per pager page; the page index arrives through the fragment arguments under the key
 * "position".
 */
public class HomeCurrencyItemFragment extends Fragment {
    /**
     * Zero-or-one-based page index from the arguments; sent to the server as the page number, and
     * binddata compares it with 1 to decide whether to shrink the pager.
     */
    private int position;
    private HomeActivity actHome;
    /**
     * Root of the inflated page; binddata looks up every cell and text view beneath it, so it must
     * be set before the request completes.
     */
    private View rowView = null;
    /**
     * Loading spinner, shown while the request runs and hidden in onPostExecute whether or not
     * parsing succeeded.
     */
    private ProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view itself.
        rowView = inflater.inflate(R.layout.list_pager_home_commodity, container,
                false);
        try {
            // If the fragment was created without arguments this throws, the catch logs it, and
            // the empty layout is returned with no request made.
            position = this.getArguments().getInt("position");
            actHome = App.getHomeActivity();
            mProgress = (ProgressBar) rowView.findViewById(R.id.progressBar);
            // Tints the indeterminate spinner drawable with the accent color.
            mProgress.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.colorAccent),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
            mProgress.setVisibility(View.VISIBLE);
            // Must run after mProgress is assigned, because both onPreExecute and onPostExecute
            // touch it.
            makeRequest();
        } catch (Exception ex) {
            Log.e(App.TAG,
                    "Error(HomeCurrencyItemFragment.onCreateView):"
                            + Utilities.printErrorStack(ex));
        }
        return rowView;
    }

    private void makeRequest() {
        try {
            new AsyncTask<String, Void, String>() {
                String pageno = "";
                String count = "";
                String fields = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... params) {
                    // An empty string is the failure signal; onPostExecute skips parsing when the
                    // length is zero.
                    String strResult = "";
                    try {
                        pageno = params[0];
                        count = params[1];
                        fields = params[2];
                        Fetch objFetch = new Fetch();
                        strResult = objFetch.getCurrencyHomePageData(pageno,
                                count, fields);
                    } catch (Exception ex) {
                        Log.e(App.TAG,
                                "Error(HomeCurrencyItemFragment.doInBackground):"
                                        + Utilities.printErrorStack(ex));
                    }
                    return strResult;
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    try {
                        JSONArray responseData = null;

                        String title = "";
                        if (isAdded()) {
                            title = getResources().getString(R.string.app_name);
                        }

                        // An empty response leaves every cell as inflated, with no data, colors or
                        // click handlers.
                        if (response.length() > 0) {
                            responseData = new JSONArray(response);
                            binddata(responseData);
                        }
                    } catch (Exception ex) {
                        Log.e(App.TAG,
                                "Error(HomeCurrencyItemFragment.onPostExecute):"
                                        + Utilities.printErrorStack(ex));
                    }
                    // Outside the try so the spinner is hidden even when parsing or binding
                    // throws.
                    mProgress.setVisibility(View.GONE);
                }
            }.execute(String.valueOf(position), "6",
                    "CHANGE,CHANGEPERC,INSTRUMENTNAME,LASTTRADERATE,SCRIPCODE,EXPIRYDATE,DT_TM");
        } catch (Exception ex) {
            Log.e(App.TAG,
                    "Error(HomeCurrencyItemFragment.makeJsonObjReq):"
                            + Utilities.printErrorStack(ex));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Walks the array with one index i in row-major order, filling cells cell_11, cell_12,
     * cell_13, cell_21, cell_22 and cell_23 in turn; with four items the first four are filled and
     * cell_22 and cell_23 are made invisible.
     */
    private void binddata(JSONArray data) {
        try {
            int i = 0;

            // Hide the second row when there are 3 items or fewer
            if (HomeCurrencyFragment.pager_indices != null
                    && data.length() <= 3 && position == 1) {
                // Halves the pager's current measured height, so a measured 600 pixels becomes a
                // layout height of 300, matching a page that shows only one row.
                int height = HomeCurrencyFragment.pager_indices
                        .getMeasuredHeight();
                Log.d(App.TAG, "Height : " + height);
                ViewGroup.LayoutParams params = HomeCurrencyFragment.pager_indices
                        .getLayoutParams();
                params.height = height / 2;
                HomeCurrencyFragment.pager_indices.setLayoutParams(params);
                TableRow tblrow = (TableRow) rowView
                        .findViewById(R.id.tableRow2);
                tblrow.setVisibility(View.GONE);
            }
            // Rows 1 to 2 and columns 1 to 3 give six cells, matching the count of "6" sent with
            // the request.
            for (int row = 1; row < 3; row++) {
                for (int col = 1; col <= 3; col++) {
                    // getResources needs the fragment to be attached, so cells are skipped once
                    // the fragment has been detached before the response arrives.
                    if (!isAdded()) {
                        continue;
                    }
                    RelativeLayout cell = (RelativeLayout) rowView
                            .findViewById(getResources()
                                    .getIdentifier(
                                            "cell_" + row + col,
                                            "id",
                                            App.getContext().getPackageName()));
                    JSONObject jo = null;
                    // After the last item every remaining cell is hidden, and the continue also
                    // skips setting its click handler.
                    if (i == data.length()) {
                        cell.setVisibility(View.INVISIBLE);
                        continue;
                    } else {
                        jo = data.getJSONObject(i);
                        i++;
                    }
                    // Display data in each cell
                    cell.setVisibility(View.VISIBLE);
                    TextView name = (TextView) rowView.findViewById(getResources()
                            .getIdentifier(
                                    "cell_" + row + col + "_name",
                                    "id",
                                    App.getContext().getPackageName()));
                    TextView expdate = (TextView) rowView.findViewById(getResources()
                            .getIdentifier(
                                    "cell_" + row + col + "_expdate",
                                    "id",
                                    App.getContext().getPackageName()));
                    TextView ltp = (TextView) rowView.findViewById(getResources()
                            .getIdentifier(
                                    "cell_" + row + col + "_ltp",
                                    "id",
                                    App.getContext().getPackageName()));
                    TextView change = (TextView) rowView.findViewById(getResources()
                            .getIdentifier(
                                    "cell_" + row + col + "_change",
                                    "id",
                                    App.getContext().getPackageName()));

                    // All four labels use a size three units smaller than the shared home cell
                    // size.
                    name.setTextSize(Sizes.HomeCellDataSize - 3);
                    ltp.setTextSize(Sizes.HomeCellDataSize - 3);
                    change.setTextSize(Sizes.HomeCellDataSize - 3);
                    expdate.setTextSize(Sizes.HomeCellDataSize - 3);

                    // Changing the background color based on the data
                    // If change is +ve turns to green and if it is -ve turns to
                    // red
                    try {
                        if (jo != null) {
                            name.setText(jo.getString("INSTRUMENTNAME"));
                            expdate.setText(jo.getString("EXPIRYDATE"));
                            StringBuilder buf = new StringBuilder();
                            // Locale.US fixes a comma for grouping and a dot for decimals whatever
                            // the device locale; "71234.5" is shown as "71,234.50".
                            Formatter fm = new Formatter(buf, Locale.US);
                            fm.format(
                                    "%,.2f",
                                    Float.parseFloat(""
                                            + jo.getString("LASTTRADERATE")));
                            ltp.setText(buf.toString());
                            // The tag carries the whole quote object so the click handler can read
                            // SCRIPCODE and EXPIRYDATE later.
                            cell.setTag(jo);
                            float change_val = Float.valueOf(jo
                                    .getString("CHANGE"));
                            // View.setBackground exists only from API 16, so older devices use
                            // setBackgroundDrawable; both branches produce the same text and
                            // colors.
                            if (Build.VERSION.SDK_INT < 16) {
                                // Zero counts as a gain, so a CHANGE of "0" gets plus signs and
                                // the green gradient; CHANGE "0.25" with CHANGEPERC "0.35" reads
                                // "+0.25  +0.35%".
                                if (change_val >= 0) {
                                    change.setText("+"
                                            + jo.getString("CHANGE") + "  +"
                                            + jo.getString("CHANGEPERC") + "%");
                                    cell.setBackgroundDrawable(App.getContext()
                                            .getResources()
                                            .getDrawable(R.drawable.gradient_green));
                                } else {
                                    // Negative values already carry their minus sign, so they are
                                    // shown as received, for example "-0.10  -0.14%".
                                    change.setText(jo.getString("CHANGE")
                                            + "  " + jo.getString("CHANGEPERC")
                                            + "%");
                                    cell.setBackgroundDrawable(App.getContext()
                                            .getResources()
                                            .getDrawable(R.drawable.gradient_red));
                                }

                            } else {
                                if (change_val >= 0) {
                                    change.setText("+"
                                            + jo.getString("CHANGE") + "  +"
                                            + jo.getString("CHANGEPERC") + "%");
                                    cell.setBackground(App
                                            .getContext()
                                            .getResources()
                                            .getDrawable(R.drawable.gradient_green));
                                } else {
                                    change.setText(jo.getString("CHANGE")
                                            + "  " + jo.getString("CHANGEPERC")
                                            + "%");
                                    cell.setBackground(App
                                            .getContext()
                                            .getResources()
                                            .getDrawable(R.drawable.gradient_red));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // i has already been advanced past this item, so the logged value is one
                        // more than the item's zero-based index.
                        Log.e(App.TAG, "Error(position=" + i + "):"
                                + Utilities.printErrorStack(ex));
                    }

                    // A handler is set on every cell that received an item, including one whose
                    // text or color step threw.
                    cell.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // The tag's toString gives the quote as JSON text, which is parsed
                                // back into an object to read its fields.
                                String data = v.getTag().toString();
                                JSONObject jo = new JSONObject(data);
                                if (!data.equals("")) {
                                    Bundle bndl = new Bundle();
                                    bndl.putString("scrips",
                                            jo.getString("SCRIPCODE"));
                                    bndl.putString("Date",
                                            jo.getString("EXPIRYDATE"));
                                    // Passes the scrip code and expiry date to the home activity
                                    // under the screen code 205.
                                    App.getHomeActivity().addFragment(205, bndl);
                                }
                            } catch (Exception ex) {
                                Log.e(App.TAG,
                                        "Error : " + Utilities.printErrorStack(ex));
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // An exception here stops the loop, so later cells keep whatever they showed before.
            Log.e(App.TAG,
                    "Error(HomeCurrencyItemFragment.binddata):"
                            + Utilities.printErrorStack(ex));
        }
    }
}
