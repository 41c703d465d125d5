/*
 * Shows one pager page of up to six watchlist cells laid out as two rows of three. onCreateView
 * reads a scrip code array and a page position from the arguments, hides both table rows behind a
 * progress bar and starts DownloadWatchlistHeatMap1. In the background, that task collects one
 * JSON object per eligible code, either from the DataModel cache or by fetching it and then
 * caching it. Back on the UI thread it shows the rows and calls doThings. doThings sorts the
 * objects by "sname", fills and colours the cells, and attaches click handlers that open a detail
 * screen.
 */
package com.mellero.bse.mobile.fragments;

import android.os.AsyncTask;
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
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWatchlistItemFragment extends Fragment {
    private ProgressBar progressBar;
    /**
     * Page index from the arguments, defaulting to 0; only page 0 may shrink the watchlist pager
     * in doThings.
     */
    private int position;
    /**
     * Kept as a field so doThings can look up the cell views after the download finishes.
     */
    private View rowView;
    private TableRow tableRow1, tableRow2;

    public HomeWatchlistItemFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rowView = inflater.inflate(R.layout.list_pager_home_watchlist, container, false);
        try {
            Bundle bundleParam = getArguments();
            // If there is no argument Bundle, this line throws and the catch below logs it, so the
            // inflated view is returned and no download starts.
            String[] scrips = bundleParam.getStringArray("scrips");
			position = bundleParam.getInt("position", 0);
            App.getHomeActivity();
            progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            tableRow1 = (TableRow) rowView.findViewById(R.id.tableRow1);
            tableRow2 = (TableRow) rowView.findViewById(R.id.tableRow2);
            // The rows stay hidden and the progress bar spins until onPostExecute receives a
            // non-empty array.
            tableRow1.setVisibility(View.GONE);
            tableRow2.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
			new DownloadWatchlistHeatMap1(scrips).execute();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeWatchlistFragment.onCreateView):" + Utilities.printErrorStack(e));
        }
        return rowView;
    }

    /**
     * Declared as an inner class so its callbacks can reach the fragment's rows, progress bar,
     * position and isAdded state.
     */
    public class DownloadWatchlistHeatMap1 extends AsyncTask<Void, Void, JSONArray> {
        private String[] scrip;

        public DownloadWatchlistHeatMap1(String[] scrips) {
            super();
            scrip = scrips;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // Objects are added in input order; skipped codes and failed fetches add nothing, so
            // the result can be shorter than the input array.
            JSONArray wl = new JSONArray();
            try {
                if (!(scrip.equals("") || scrip == null)) {
                    for (int i = 0; i < scrip.length; ++i) {
                        // Codes above 1000000 are skipped. A non-numeric code makes parseInt throw
                        // into the outer catch, which ends the loop and returns whatever was
                        // collected before it.
                        if (Integer.parseInt(scrip[i]) > 1000000)
                            continue;
                        JSONObject json;
                        // Only scrip codes up to 800000 are loaded here; cached data is used when present
                        if (Integer.parseInt(scrip[i]) <= 800000) {
                            json = DataModel.getInstance().getWatchlistD(scrip[i]);
                            if (json == null) {
                                Fetch connect = new Fetch();
                                // The response is parsed as a JSON array and only its first
                                // element is kept.
                                String jsonString = connect.getScripData(scrip[i], "1,2,3,4,11,12");
                                // A bad response or an empty array only logs here and skips this
                                // one code, so the loop goes on with the next.
                                try {
                                    JSONArray result = new JSONArray(jsonString);
                                    JSONObject jObj = result.getJSONObject(0);
                                    wl.put(jObj);
                                    // Checks the cache again right before adding, so an entry that
                                    // is already present is left in place.
                                    if(DataModel.getInstance().getWatchlistD(scrip[i]) == null)
                                        DataModel.getInstance().addWatchlistD(scrip[i], jObj);
                                } catch (Exception e) {
                                    Log.e(App.TAG, "Error(json):" + Utilities.printErrorStack(e));
                                }
                            } else {
                                wl.put(json);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HomeWatchlistFragment.doInBackground):" + Utilities.printErrorStack(e));
                e.printStackTrace();
            }

            return wl;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            try {
                if (HomeWatchlistItemFragment.this.isAdded()) {
                    getResources().getString(R.string.app_name);
                }
                // With an empty result the rows stay hidden and the progress bar stays visible.
                if (result.length() > 0) {
                    tableRow1.setVisibility(View.VISIBLE);
                    tableRow2.setVisibility(View.VISIBLE);
                    // doThings catches its own exceptions, so the progress bar below is still
                    // hidden even if filling a cell fails.
                    doThings(result);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HomeWatchlistFragment.onPostExecute):" + Utilities.printErrorStack(e));
                System.out.println("Inside catch" + e);
            }

        }

        /**
         * Fills the cells in row-major order (cell_11, 12, 13, 21, 22, 23) from the array sorted
         * by "sname". For example, with 4 objects row 1 is filled and cell_21 gets the fourth; the
         * inner loop then stops, so cell_22 and cell_23 are left untouched.
         */
        private void doThings(JSONArray result) {
            try {
                if (HomeIndicesFragment.pager_indices != null) {
                	// On the first page with at most three items, the watchlist pager is set to
                	// half the last measured height of the indices pager and the second row is
                	// hidden. For example, a height of 400 gives 200.
                	if(result.length() <= 3 && position == 0){
                		int height = HomeIndicesFragment.pager_indices.getMeasuredHeight();
                        Log.d(App.TAG, "Height : " + height);
	    				ViewGroup.LayoutParams params2 = HomeWatchlistFragment.pager_watchlist.getLayoutParams();
	    				params2.height = height / 2;
	    				HomeWatchlistFragment.pager_watchlist.setLayoutParams(params2);
	    				tableRow2.setVisibility(View.GONE);
                	}
                }

                int cellIndex = 0;
                JSONArray sortedArray = Utilities.sortJsonArray(result, "sname");
                for (int i = 1; i < 3; i++) {
                    // The cellIndex bound means the catch below only runs when an element cannot
                    // be read as a JSONObject.
                    for (int j = 1; j <= 3 && sortedArray.length() > cellIndex; j++) {
                        // Checked for every cell because getResources throws once the fragment is
                        // no longer attached.
                        if (HomeWatchlistItemFragment.this.isAdded()) {
                            // View ids are resolved by name at runtime, so i=2, j=3 looks up
                            // "cell_23". The layout must define cell_11 to cell_23 along with
                            // their _name, _ltp and _change suffixed ids.
                            RelativeLayout cellLayout = (RelativeLayout) rowView.findViewById(getResources().getIdentifier("cell_" + i + "" + j + "", "id", App.getContext().getPackageName()));
                            JSONObject objItem = null;
                            try {
                                objItem = sortedArray.getJSONObject(cellIndex);
                                ++cellIndex;
                            } catch (Exception e) {
                                Log.e(App.TAG, "Array Out Of Bound k=" + cellIndex + Utilities.printErrorStack(e));
                                cellLayout.setVisibility(View.INVISIBLE);
                                continue;
                            }
                            TextView txtLeft = (TextView) rowView.findViewById(getResources().getIdentifier("cell_" + i + "" + j + "_name", "id", App.getContext().getPackageName()));
                            TextView txtCenter = (TextView) rowView.findViewById(getResources().getIdentifier("cell_" + i + "" + j + "_ltp", "id", App.getContext().getPackageName()));
                            TextView txtRight = (TextView) rowView.findViewById(getResources().getIdentifier("cell_" + i + "" + j + "_change", "id", App.getContext().getPackageName()));

                            txtLeft.setTextSize(Sizes.HomeCellDataSize - 3);
                            txtCenter.setTextSize(Sizes.HomeCellDataSize - 3);
                            txtRight.setTextSize(Sizes.HomeCellDataSize - 3);

                            if (objItem != null && objItem.length() > 0) {
                            	txtLeft.setText(objItem.getString("sname"));
                                // For Center Text Formatting
                                StringBuilder sb = new StringBuilder();
                                Formatter formatter = new Formatter(sb, Locale.US);
                                float ltp = 0;
                                // An ltp of "", "-" or "null" shows as 0. Other values are
                                // formatted with US grouping and two decimals, so "12345.6"
                                // becomes "12,345.60".
                                if (!objItem.getString("ltp").equals("") && !objItem.getString("ltp").equals("-") && !objItem.getString("ltp").equals("null")) {
                                	ltp = Float.parseFloat(objItem.getString("ltp"));
                                }
                                txtCenter.setText(formatter.format("%,.2f", ltp).toString());
                                // The tag is stored as "scode#date" and split again on '#' by the
                                // click handler.
                                cellLayout.setTag(objItem.getString("scode") + "#" + Utilities.getDate("4/28/2015 12:00:00 AM"));
                                String changeVPer = "0.0";
                                float change = 0;
                                // A chgval of "", "-" or "null" in any letter case leaves the
                                // change at 0.
                                if (!objItem.getString("chgval").equalsIgnoreCase("") && !objItem.getString("chgval").equalsIgnoreCase("-") && !objItem.getString("chgval").equalsIgnoreCase("null")) {
                                	change = Float.valueOf(objItem.getString("chgval"));    
                                }
                                // chgper is shown exactly as received, so its own sign comes from
                                // the response.
                                if (!objItem.getString("chgper").equalsIgnoreCase("") && !objItem.getString("chgper").equalsIgnoreCase("-") && !objItem.getString("chgper").equalsIgnoreCase("null")) {
                                	changeVPer = objItem.getString("chgper");
                                }
					 // A zero change counts as positive. For example, 2.0 with "1.1" shows "+2.0
					 // +1.1%" on green, while -1.5 with "-0.8" shows "-1.5  -0.8%" on red.
					 if(change >= 0) {
                                    txtRight.setText("+" + String.valueOf(change) + "  +" + changeVPer + "%");
                                    cellLayout.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
                                } else {
                                    txtRight.setText(String.valueOf(change) + "  " + changeVPer + "%");
                                    cellLayout.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
                                }
                            }
                            
                            // A code above 1000000 opens screen 205 with scrips and Date. A code
                            // up to 800000 opens screen 202 as EQ. A code between 800001 and
                            // 1000000 does nothing.
                            cellLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                    	// data[0] must parse as an int; if it does not, the catch
                                    	// below logs the error and nothing opens.
                                    	String[] data = v.getTag().toString().split("\\#");
                                    	int nScripId = Integer.parseInt(data[0]);
										if (nScripId > 1000000) {
											Bundle bundle = new Bundle();
											bundle.putString("scrips", data[0]);
											bundle.putString("Date", data[1]);
											App.homeActivity.addFragment(205, bundle);
                                        } else if (nScripId <= 800000) {
                                        	Bundle bundle = new Bundle();
        									bundle.putString("scrips", data[0]);
        									bundle.putString("type", "EQ");
                                            App.homeActivity.addFragment(202, bundle);
                                        }
                                    } catch (Exception e) {
                                        Log.e(App.TAG, "Error : " + Utilities.printErrorStack(e));
                                    }
                                }
                            }); // end of cell layout
                        }// End of if isAdded()
                    }// End of Inner For Loop
                } // End of Outer For Loop
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HomeWatchlistFragment.doThings):" + Utilities.printErrorStack(e));
            }
        }
    }
}
