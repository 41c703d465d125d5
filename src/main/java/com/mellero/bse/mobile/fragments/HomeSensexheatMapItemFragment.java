/*
 * Shows one page of a home-screen heatmap: a 2×3 grid of cells for the scrip codes stored at this
 * page's position. onCreateView hides the grid, shows the progress bar and reads the
 * pipe-separated codes cached in the DataModel singleton for the position. If none are cached,
 * makeScripsReq fetches them in the background, caches them and passes them on; otherwise they go
 * straight to fetchScripsData. DownloadWatchlistHeatMap1 then gets each code's quote from the
 * cache or the network and fills the cells in row-major order. Each cell's tag carries the code to
 * its click handler, which opens a detail fragment.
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
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSensexheatMapItemFragment extends Fragment {

	/**
	 * Page index taken from the arguments; it is both the key into the DataModel scrip cache and
	 * the page number sent in the request.
	 */
	private int position;
	private HomeActivity actHome;
	private ProgressBar progressBar;
	/**
	 * Kept hidden until the grid has been filled, while the progress bar stands in for them.
	 */
	private TableRow tableRow1,tableRow2;
	/**
	 * Held in a field because the nested task looks up the cells inside it by generated ids.
	 */
	private View rowView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rowView = inflater.inflate(R.layout.list_pager_home_sensexheatmap,
				container, false);

		try{
			// If the arguments are missing, the exception is caught below and the inflated layout
			// is returned unchanged.
			position = getArguments().getInt("position");
			actHome = App.getHomeActivity();
			progressBar = (ProgressBar)rowView.findViewById(R.id.progressBar);
			tableRow1 = (TableRow)rowView.findViewById(R.id.tableRow1);
			tableRow2 = (TableRow)rowView.findViewById(R.id.tableRow2);
			tableRow1.setVisibility(View.GONE);
			tableRow2.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			String scode = DataModel.getInstance().getHeatmapScripsData(position);
			Log.d(App.TAG, "Scripcodes : "+scode);
			// An empty string means nothing is cached for this position; for example, position 2
			// requests page "2" with count "6" and default view "1".
			if(scode.equals("")){
				Log.d(App.TAG, "position "+position);
				makeScripsReq(position+"", "6", "1");
			}else{
				fetchScripsData(scode);
			}

		}catch(Exception e){
			Log.e(App.TAG, "Error(HomeSensexheatMapItemFragment.onCreateView):"+ Utilities.printErrorStack(e));
		}
		return rowView;
	}

	@Override
	public void onStop(){
		// Cancels anything on the app-wide request queue tagged with this class's name.
		App.getInstance().getRequestQueue().cancelAll(
				HomeSensexheatMapItemFragment.class.toString());
		super.onStop();
	}

	@Override
	public void onDestroy(){
		App.getInstance().getRequestQueue().cancelAll(
				HomeSensexheatMapItemFragment.class.toString());
		super.onDestroy();
	}

	private void makeScripsReq(String pageno, String count, String defaultview){
		try{
			// The task's own fields shadow the method parameters and are filled from the execute
			// arguments on the background thread.
			new AsyncTask<String, Void, String>() {

				String pageno = "";
				String count = "";
				String defaultview = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				protected String doInBackground(String... params) {
					// Stays empty on failure, so onPostExecute skips parsing.
					String result = "";
					try{
						pageno = params[0];
						count = params[1];
						defaultview = params[2];
						Fetch db = new Fetch();
						result = db.getHeatmapData(pageno, count, defaultview);
					}catch(Exception e){
						Log.d(App.TAG, "Error:"+Utilities.printErrorStack(e));
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {

					super.onPostExecute(result);
					try {
						// Expects a JSON array whose first object holds "scode". Caching it under
						// the position lets a recreated view skip this request.
						if(result.length()>0) {
							JSONArray messages = new JSONArray(result);
							JSONObject objdata = messages.getJSONObject(0);
							String scrip = objdata.getString("scode");

							DataModel.getInstance().addHeatmapScripsData(position, scrip);
							fetchScripsData(scrip);
						}

					} catch (Exception e) {
						Log.d(App.TAG, "Error:" + Utilities.printErrorStack(e));
					}
				}

			}.execute(pageno, count, defaultview);
		}catch(Exception e){
			Log.e(App.TAG, "Error(HomeSensexheatMapItemFragment.makeScripsReq):"+Utilities.printErrorStack(e));
		}
	}

	private void fetchScripsData(String scripcode){
		// split takes a regex, so the pipe is escaped; "500325|532540" yields two codes.
		String[] scrip = scripcode.split("\\|");
		DownloadWatchlistHeatMap1 task = new DownloadWatchlistHeatMap1(scrip);
		task.execute();
	}


	public class DownloadWatchlistHeatMap1 extends AsyncTask<Void, Void, JSONArray> {

		private String[] scrip;

		public DownloadWatchlistHeatMap1(String[] scrip){
			this.scrip = scrip;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Keeps the order of the codes, but a code whose fetch or parse fails is left out, so
			// later quotes move up one cell.
			JSONArray heatmapwatchlist = new JSONArray();
			try {
				if(!scrip.equals("") || scrip!=null){
					for(int i=0; i<scrip.length; i++) {
						JSONObject obj = DataModel.getInstance().getHeatmapData(scrip[i]);

						if (obj == null) {
							Fetch db = new Fetch();

							String result = db.getScripData(scrip[i], "1,2,3,4,11,12");
							try {
								JSONArray messages = new JSONArray(result);
								JSONObject objdata = messages.getJSONObject(0);
								heatmapwatchlist.put(objdata);

								// Checked again just before adding, so an entry cached meanwhile
								// is not replaced.
								if (DataModel.getInstance().getHeatmapData(scrip[i]) == null) {
									DataModel.getInstance().addHeatmapData(scrip[i], objdata);
								}
							} catch (Exception e) {
								Log.d(App.TAG, "Error(json):" + Utilities.printErrorStack(e));
							}
						} else {
							heatmapwatchlist.put(obj);
						}
					}
				}
			} catch (Exception e) {
				Log.e(App.TAG, "Error(HomeSensexheatMapItemFragment.doInBackground):" + Utilities.printErrorStack(e));
				e.printStackTrace();
			}
			return heatmapwatchlist;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			try {
				if(isAdded()) {
					getResources().getString(R.string.app_name);
				}
				// With an empty result the grid stays hidden and the progress bar keeps spinning.
				if (result.length()>0) {
					doThings(result);

					tableRow1.setVisibility(View.VISIBLE);
					tableRow2.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.e(App.TAG, "Error(HomeSensexheatMapItemFragment.onPostExecute):" + Utilities.printErrorStack(e));
			}
		}

		/**
		 * Row i runs over 1–2 and column j over 1–3, so ids are built like "cell_12" for row 1,
		 * column 2, with "_name", "_ltp" and "_change" suffixes. k counts the entries used. Once
		 * the array runs out, break leaves only the inner loop, and the outer row breaks on its
		 * first check. With four quotes, cells 11, 12, 13 and 21 are filled and the others keep
		 * their layout defaults.
		 */
		private void doThings(JSONArray result2) {
			int i = 1, j = 1;
			int k = 0;

			try {
				for (i = 1; i < 3; i++) {
					for (j = 1; j <= 3; j++) {

						if (result2.length() > k) {
							if(isAdded()) {
								RelativeLayout cell = (RelativeLayout) rowView
										.findViewById(getResources().getIdentifier("cell_" + i + j, "id", App.getContext().getPackageName()));
								JSONObject objdata = null;
								try{
									// An element that is not a JSON object makes its cell
									// invisible instead of filled.
									objdata = result2.getJSONObject(k);
								}catch (Exception e){
									Log.d(App.TAG, "Array Out Of Bound k="+k);
									cell.setVisibility(View.INVISIBLE);
									continue;
								}
								k++;
								TextView txtName = (TextView) rowView
										.findViewById(getResources().getIdentifier("cell_" + i + j + "_name",
												"id", App.getContext().getPackageName()));

								TextView txtLastTradePrice = (TextView) rowView
										.findViewById(getResources().getIdentifier("cell_" + i + j + "_ltp",
												"id", App.getContext().getPackageName()));

								TextView txtPriceChange = (TextView) rowView
										.findViewById(getResources().getIdentifier("cell_" + i + j
														+ "_change", "id",
												App.getContext().getPackageName()));

								// Cell text is three units smaller than Sizes.HomeCellDataSize.
								txtName.setTextSize(Sizes.HomeCellDataSize-3);
								txtLastTradePrice.setTextSize(Sizes.HomeCellDataSize-3);
								txtPriceChange.setTextSize(Sizes.HomeCellDataSize-3);

								if (objdata != null && objdata
										.length() > 0) {

									txtName.setText(objdata
											.getString("sname"));

									// Formats with US grouping and two decimals, so "1234.5" shows
									// as "1,234.50".
									txtLastTradePrice
											.setText(new Formatter(new StringBuilder(), Locale.US)
													.format("%,.2f", Float.valueOf(Float.parseFloat("" + objdata
															.getString("ltp"))))
													.toString());
									// The tag is "code#date"; the click listener splits it on '#'.
									cell.setTag(objdata
											.getString("scode")
											+ "#"
											+ Utilities.getDate("4/28/2015 12:00:00 AM"));
									// The sign of chgval picks the "+" prefixes and the green or
									// red background. For example, chgval "12.3" and chgper "0.45"
									// give "+12.3  +0.45%", while negative values carry their own
									// minus sign.
									if (Float.valueOf(objdata
											.getString("chgval")) >= 0) {
										txtPriceChange.setText("+"
												+ objdata
												.getString("chgval")
												+ "  +"
												+ objdata
												.getString("chgper")
												+ "%");
										cell.setBackgroundDrawable(App.getContext()
												.getResources()
												.getDrawable(
														R.drawable.gradient_green));
									} else {
										txtPriceChange.setText(objdata
												.getString("chgval")
												+ "  "
												+ objdata
												.getString("chgper")
												+ "%");
										cell.setBackgroundDrawable(App.getContext()
												.getResources()
												.getDrawable(
														R.drawable.gradient_red));
									}
								}

								cell.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										try {
											String[] param = v.getTag()
													.toString().split("\\#");

											Bundle args = new Bundle();
											// The numeric code picks the target: above 1000000
											// opens 205 with the date, above 800000 opens 203, and
											// anything else opens 202 with type "EQ". A
											// non-numeric code or a missing tag throws, and the
											// exception is logged.
											int scode = Integer.parseInt(param[0]);
											if (scode > 1000000) {
												args.putString("scrips", param[0]);
												args.putString("Date", param[1]);
												actHome.addFragment(205,
														args);
											} else if (scode > 800000) {
												args.putString("scrips", param[0]);
												actHome.addFragment(203,
														args);
											} else {
												args.putString("scrips", param[0]);
												args.putString("type","EQ");
												actHome.addFragment(202,
														args);
											}
										} catch (Exception e) {
											Log.d(App.TAG, "Error : "+ Utilities.printErrorStack(e));
										}

									}
								});
							}
						} else {
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.e(App.TAG, "Error(HomeSensexheatMapItemFragment.doThings):" + Utilities.printErrorStack(e));
			}
		}
	}
}
