/*
 * Renders one page of the commodity pager as a grid of up to six tiles. onCreateView reads the
 * page number from the "position" argument, shows the spinner and fetches that page's quotes in
 * the background. binddata fills the tiles in row order and colours each one green for a
 * non-negative change and red otherwise. It also stores the quote's JSON on the tile, so a click
 * can open the detail screen with the instrument's code, date, name and expiry. On page 1 with
 * three or fewer quotes, it halves the shared pager's height and hides the second row.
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

public class HomeCommodityItemFragment extends Fragment {

    /**
     * Root of the page layout; binddata looks up every cell in it by ids built at run time.
     */
    private View rowView = null;
    private int position;
    private HomeActivity actHome;
    private ProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rowView = inflater.inflate(R.layout.list_pager_home_commodity, container, false);
        try {
            // Page number sent to the fetch as pageno; only page 1 may shrink the pager in
            // binddata. Without arguments this line throws and is logged, and the page is returned
            // without any fetch.
            position = getArguments().getInt("position");
            actHome = App.getHomeActivity();

            mProgress = rowView.findViewById(R.id.progressBar);
            // Tints the spinner with the accent colour, keeping the drawable's shape.
            mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
            mProgress.setVisibility(View.VISIBLE);

            makeRequest();

        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesItemFragment.onCreateView):" + Utilities.printErrorStack(e));
        }

        return rowView;
    }

    private void makeRequest() {
        try {
            // The arguments are this page's number, 6 quotes per page, and the comma-separated
            // fields that binddata and the click handler read. If the fetch throws, the task
            // returns "" and onPostExecute leaves the grid as inflated.
            new AsyncTask<String, Void, String>() {
                String pageno = "", count = "", fields = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... params) {
                    String indicesdata = "";
                    Fetch mFetch = null;
                    try {
                        pageno = params[0];
                        count = params[1];
                        fields = params[2];
                        mFetch = new Fetch();
                        indicesdata = mFetch.getCommodityHomePageData(pageno, count, fields);
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeIndicesItemFragment.doInBackground):" + Utilities.printErrorStack(e));
                    }
                    return indicesdata;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        if (isAdded()) {
                            String appname = getResources().getString(R.string.app_name);
                        }

                        // Zero length means the fetch failed or returned nothing; binding is
                        // skipped.
                        if (s.length() > 0) {
                            JSONArray array = new JSONArray(s);
                            binddata(array);
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(HomeIndicesItemFragment.onPostExecute):" + Utilities.printErrorStack(e));
                    }
                    // Hidden after the try, so the spinner stops on success and on parse failure
                    // alike.
                    mProgress.setVisibility(View.GONE);
                }
            }.execute(String.valueOf(position), "6", "CHANGE,CHANGEPERC,INSTRUMENTNAME,LASTTRADERATE,SCRIPCODE,EXPIRYDATE,DT_TM");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesItemFragment.makeJsonObjReq):" + Utilities.printErrorStack(e));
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

    private void binddata(JSONArray array) {
        try {
            // Only page 1 with at most three quotes collapses the layout: the pager's measured
            // height is halved and the second table row is hidden, so one row of tiles leaves no
            // empty band. For example, 400 px becomes 200 px. The null check covers the pager
            // having been cleared when the parent's view was destroyed.
            if (HomeCommodityFragment.pager_indices != null && array.length() <= 3 && position == 1) {
                int height = HomeCommodityFragment.pager_indices.getMeasuredHeight();
                Log.d(App.TAG, "Height : " + height);
                ViewGroup.LayoutParams params = HomeCommodityFragment.pager_indices.getLayoutParams();
                params.height = (height / 2);
                HomeCommodityFragment.pager_indices.setLayoutParams(params);
                ((TableRow) rowView.findViewById(R.id.tableRow2)).setVisibility(View.GONE);
            }

            // Cells are looked up by id "cell_<row><col>" in a 2 x 3 grid
            int ctr = 0;
            // ctr walks the array while row and col walk the grid, so quote k lands in cell row
            // k/3+1, column k%3+1. With 4 quotes, cells 11, 12, 13 and 21 are filled, and 22 and
            // 23 are made invisible. Quotes beyond the sixth are never shown.
            for (int row = 1; row < 3; row++) {
                for (int col = 1; col <= 3; col++) {
                    // Cells are touched only while attached, since getResources and the id lookups
                    // need an attached fragment.
                    if (isAdded()) {
                        RelativeLayout rl = rowView.findViewById(getResources().getIdentifier("cell_" + row + col, "id", App.getContext().getPackageName()));

                        if (ctr == array.length()) {
                            // Once ctr equals the array length, every remaining cell takes this
                            // branch. INVISIBLE rather than GONE keeps the empty cell's space, so
                            // filled tiles stay in their grid positions.
                            rl.setVisibility(View.INVISIBLE);
                            continue;
                        }

                        JSONObject obj = array.getJSONObject(ctr);

                        // Incremented before the fields are read, so a failure below logs the
                        // quote's 1-based position.
                        ctr++;

                        rl.setVisibility(View.VISIBLE);

                        TextView txt_scripname = rowView.findViewById(getResources().getIdentifier("cell_" + row + col + "_name", "id", App.getContext().getPackageName()));
                        TextView txt_expdate = rowView.findViewById(getResources().getIdentifier("cell_" + row + col + "_expdate", "id", App.getContext().getPackageName()));
                        TextView txt_price = rowView.findViewById(getResources().getIdentifier("cell_" + row + col + "_ltp", "id", App.getContext().getPackageName()));
                        TextView txt_change = rowView.findViewById(getResources().getIdentifier("cell_" + row + col + "_change", "id", App.getContext().getPackageName()));

                        // All four labels use three points less than the shared home cell size.
                        txt_scripname.setTextSize(Sizes.HomeCellDataSize - 3);
                        txt_price.setTextSize(Sizes.HomeCellDataSize - 3);
                        txt_change.setTextSize(Sizes.HomeCellDataSize - 3);
                        txt_expdate.setTextSize(Sizes.HomeCellDataSize - 3);

                        if (obj != null) {
                            try {
                                txt_scripname.setText(obj.getString("INSTRUMENTNAME"));
                                txt_expdate.setText(obj.getString("EXPIRYDATE"));
                                StringBuilder sb = new StringBuilder();
                                Formatter formatter = new Formatter(sb, Locale.US);
                                // Formatted with US grouping and two decimals; for example,
                                // "12345.6" shows as 12,345.60. A non-numeric rate throws into the
                                // catch after the name and expiry are set, leaving the price, tag,
                                // change text and colour unset.
                                Float lasttraderate1 = Float.parseFloat("" + obj.getString("LASTTRADERATE"));
                                txt_price.setText(
                                        formatter.format("%,.2f", lasttraderate1).toString());
                                // The tag holds the JSONObject itself; the click handler turns it
                                // back into text and parses it again to read the fields.
                                rl.setTag(obj);
                                // Zero counts as a gain: "0" gets a + prefix and the green
                                // gradient. A negative CHANGE is shown as sent, its own minus sign
                                // in place of the +.
                                if (Float.valueOf(obj.getString("CHANGE")) >= 0) {
                                    txt_change.setText("+" + obj.getString("CHANGE") + "  +" + obj.getString("CHANGEPERC") + "%");
                                    int sdk_version = Build.VERSION.SDK_INT;
                                    // setBackground exists only from API 16, so older devices fall
                                    // back to setBackgroundDrawable.
                                    if (sdk_version < 16) {
                                        rl.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
                                    } else {
                                        rl.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
                                    }
                                } else {
                                    txt_change.setText("" + obj.getString("CHANGE") + "  " + obj.getString("CHANGEPERC") + "%");
                                    int sdk_version = Build.VERSION.SDK_INT;
                                    if (sdk_version < 16) {
                                        rl.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
                                    } else {
                                        rl.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(App.TAG, "Error(position=" + ctr + "):" + Utilities.printErrorStack(e));
                            }
                        }

                        // The listener reads the quote from the tile's tag rather than capturing
                        // obj. It passes SCRIPCODE, DT_TM, INSTRUMENTNAME and EXPIRYDATE to the
                        // home activity under id 701. A tile whose tag was never set only logs an
                        // error when clicked.
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    String data = view.getTag().toString();

                                    JSONObject obj = new JSONObject(data);

                                    if (!data.equals("")) {
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("scrips", obj.getString("SCRIPCODE"));
                                        mBundle.putString("Date", obj.getString("DT_TM"));
                                        mBundle.putString("Scripname", obj.getString("INSTRUMENTNAME"));
                                        mBundle.putString("expDate", obj.getString("EXPIRYDATE"));

                                        actHome.addFragment(701, mBundle);
                                    }
                                } catch (Exception e) {
                                    Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeIndicesItemFragment.binddata):" + Utilities.printErrorStack(e));
        }
    }
}
