/*
 * Fills one pager page with up to six index cells. The page number comes from the "position"
 * argument. Rows cached in the shared DataModel for that position are bound at once; otherwise an
 * AsyncTask fetches them through Fetch, caches them if the slot is still empty and binds them.
 * Each bound cell carries its index code as a tag, and a tap passes that code as "scrips" to home
 * activity fragment 201.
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

public class HomeIndicesItemFragment extends Fragment {

	private int position;
	private View rowView = null;
	private ProgressBar mProgress;
	private HomeActivity actHome;
	/**
	 * Kept so onDestroy can cancel the fetch.
	 */
	private AsyncTask<String, Void, String> mRequest;

	public HomeIndicesItemFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rowView = inflater.inflate(R.layout.list_pager_home_indices, container, false);

		try {
			position = getArguments().getInt("position");
			actHome = App.getHomeActivity();
			mProgress = (ProgressBar) rowView.findViewById(R.id.progressBar);
			mProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
			mProgress.setVisibility(View.VISIBLE);

			JSONArray arrQuotes = DataModel.getInstance().getIndicesData(position);

			// No rows are cached for this page yet, so the progress bar stays visible until
			// onPostExecute hides it.
			if (arrQuotes == null) {
				makeRequest();
			} else {
				binddata(arrQuotes);
				mProgress.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Log.e(App.TAG, "Error(HomeIndicesItemFragment.onCreateView):" + Utilities.printErrorStack(e));
		}

		return rowView;
	}

	private void makeRequest() {
		try {
			// Sends the page number, "6" and "1,2,3,4,5" to Fetch as pageno, count and fields; if
			// Fetch throws, the reply is empty, so nothing is cached or bound and the progress bar
			// is just hidden.
			mRequest = new AsyncTask<String, Void, String>() {
				String pageno = "", count = "", fields = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mProgress.setVisibility(View.VISIBLE);
				}

				@Override
				protected String doInBackground(String... param) {
					String data = "";
					try {
						pageno = param[0];
						count = param[1];
						fields = param[2];						
						data = new Fetch().getIndicesData(pageno, count, fields);
						
					} catch (Exception e) {
						Log.e(App.TAG, "Error(HomeIndicesItemFragment.doInBackground):" + Utilities.printErrorStack(e));
					}
					return data;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);

					try {

						if (isAdded()) {
							String pName = getResources().getString(R.string.app_name);
						}

						if (result.length() > 0) {
							JSONArray jsonArray = new JSONArray(result);
							// Only an empty slot is filled, so when two pages fetch the same
							// position the first reply stays cached, while each page still binds
							// its own reply.
							if (DataModel.getInstance().getIndicesData(position) == null) {
								DataModel.getInstance().addIndicesData(position, jsonArray);
							}

							binddata(jsonArray);
						}
					} catch (Exception e) {
						Log.e(App.TAG, "Error(HomeIndicesItemFragment.onPostExecute):" + Utilities.printErrorStack(e));
					}

					mProgress.setVisibility(View.GONE);
				}
			}.execute("" + position, "6", "1,2,3,4,5");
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
		// cancel(false) does not interrupt a running doInBackground, but a cancelled AsyncTask
		// skips onPostExecute, so nothing is bound after destruction.
		super.onDestroy();
		if (mRequest != null) {
			mRequest.cancel(false);
		}
	}

	@SuppressWarnings("deprecation")
	private void binddata(JSONArray jsonArray) {
		int position = 0;
		JSONObject jo;
		TextView txt_name, txt_ltp, txt_change;
		RelativeLayout cell;
		for (int i = 1; i < 3; i++) {
			for (int j = 1; j <= 3; j++) {

				try {
					if (isAdded()) {
						cell = (RelativeLayout) rowView.findViewById(getResources().getIdentifier("cell_" + i + j, "id", App.getContext().getPackageName()));
						if (position == jsonArray.length()) {
							cell.setVisibility(View.INVISIBLE);
							continue;
						}
						jo = jsonArray.getJSONObject(position);
						position++;
						cell.setVisibility(View.VISIBLE);

						txt_name = (TextView) rowView.findViewById(getResources().getIdentifier("cell_" + i + j + "_name", "id", App.getContext().getPackageName()));
						txt_ltp = (TextView) rowView.findViewById(getResources().getIdentifier("cell_" + i + j + "_ltp", "id", App.getContext().getPackageName()));
						txt_change = (TextView) rowView.findViewById(getResources().getIdentifier("cell_" + i + j + "_change", "id", App.getContext().getPackageName()));

						txt_name.setTextSize(Sizes.HomeCellDataSize-3);
						txt_ltp.setTextSize(Sizes.HomeCellDataSize-3);
						txt_change.setTextSize(Sizes.HomeCellDataSize-3);

						if (jo != null) {
							try {
								txt_name.setText(jo.getString("indxnm"));
								// Grouped, two-decimal US format, so 1234.5 shows as 1,234.50.
								txt_ltp.setText(new Formatter(new StringBuilder(), Locale.US).format("%,.2f", Float.parseFloat(jo.getString("ltp") + "")).toString());
								cell.setTag(jo.getString("code"));

								int sdk = Build.VERSION.SDK_INT;
								// A zero change counts as a rise: "chg" 12.5 with "perchg" 0.3
								// shows "+12.5  +0.3%" on green, while a negative value keeps its
								// own minus sign on red.
								if (Float.valueOf(jo.getString("chg")) >= 0) {
									// +ve
									txt_change.setText("+" + jo.getString("chg") + "  +" + jo.getString("perchg") + "%");
									// setBackground exists only from Jelly Bean on, so older
									// releases use the deprecated call that the method annotation
									// quiets.
									if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
										cell.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
									} else {
										cell.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_green));
									}
								} else {
									// -ve
									txt_change.setText(jo.getString("chg") + "  " + jo.getString("perchg") + "%");

									if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
										cell.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
									} else {
										cell.setBackground(App.getContext().getResources().getDrawable(R.drawable.gradient_red));
									}

								}
							} catch (Exception ex) {
								// A bad field in one cell is logged with the count reached, and
								// the loop still adds that cell's click listener.
								Log.e(App.TAG, "Error(position=" + position + "):" + Utilities.printErrorStack(ex));
							}
						}

						cell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									String data = view.getTag().toString();
									if (!data.equals("")) {
										Bundle extras = new Bundle();
										extras.putString("scrips", data);
										extras.putString("scripFlag", "S");	
										actHome.addFragment(201, extras);
									}
								} catch (Exception ex) {
									Log.e(App.TAG, "Error : " + Utilities.printErrorStack(ex));
								}
							}
						});

					}
				} catch (Exception e) {
					// Any other failure, such as a cell id that does not resolve and yields a null
					// view, stops binding of all remaining cells.
					Log.e(App.TAG, "Error(HomeIndicesItemFragment.binddata):" + Utilities.printErrorStack(e));
					return;
				}

			}
		}
	}
}
