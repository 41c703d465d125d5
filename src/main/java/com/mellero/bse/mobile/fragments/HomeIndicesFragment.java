/*
 * Shows stock index pages in a ViewPager with a circle page indicator. On view creation, and again
 * on each tap of the refresh image, it calls resetIndicesData on the shared DataModel and runs a
 * background fetch through Fetch. The page count read from the reply sizes a HomeIndicesAdapter
 * built on the child fragment manager. The other title image asks the home activity to add
 * fragment 2. The pager sits in a static field, so all instances share it, and only the instance
 * whose view owns it clears it on teardown.
 */
package com.mellero.bse.mobile.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HomeIndicesAdapter;
import com.mellero.bse.mobile.asynctask.DownloadIndexMover;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.interfaces.IndexAdapterListener;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;

public class HomeIndicesFragment extends Fragment implements IndexAdapterListener {
	Fragment fragment = null;
	FragmentManager fragmentManager = null;
	/**
	 * Static, so it points at the pager of the most recently created view, shared across
	 * instances, until that view is destroyed.
	 */
	public static ViewPager pager_indices;
	private CirclePageIndicator circle_indicator;
	
	private View rootView;
	private RelativeLayout progressLayout;
	private ImageView img_refresh,img_sensex;
	DownloadIndexMover dataGet;

	public HomeIndicesFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_home_indices, container, false);

		try {
			findView();

			DataModel.getInstance().resetIndicesData();
			makeJsonObjReq("1", "6", "8");
			
			img_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						progressLayout.setVisibility(View.VISIBLE);
						
						DataModel.getInstance().resetIndicesData();
						makeJsonObjReq("1", "6", "8");
					} catch (Exception e) {
						Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
					}
				}
			});
			
			img_sensex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						App.getHomeActivity().addFragment(2, null);
					} catch (Exception e) {
						Log.e(App.TAG, "Error:" + Utilities.printErrorStack(e));
					}
				}
			});
			settextsizes(rootView);

		} catch (Exception e) {
			Log.e(App.TAG, "Error(HomeIndicesFragment.onCreateView):" + Utilities.printErrorStack(e));
		}

		return rootView;
	}

	private void settextsizes(View v) {
		try {

			TextView txt_title = (TextView) v.findViewById(R.id.txt_indices_title);
			txt_title.setTextSize(Sizes.textDataSize);

		} catch (Exception e) {
			Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
		}
	}

	/**
	 * Runs on the main thread from onPostExecute with the parsed page count; setViewPager comes
	 * after setAdapter because the indicator rejects a pager that has no adapter.
	 */
	private void setIndicesAdapter(int totalCount) {
		try {
			pager_indices.setAdapter(new HomeIndicesAdapter(getChildFragmentManager(), totalCount));
			circle_indicator.setViewPager(pager_indices);
			// getResources needs an attached fragment, so styling is skipped if the fetch ends
			// after detaching; the radius scales with density, e.g. density 2.0 gives 10 px, while
			// the stroke stays a fixed 2 px.
			if (isAdded()) {
				final float density = getResources().getDisplayMetrics().density;
				circle_indicator.setStrokeWidth(2.0f);
				circle_indicator.setRadius(5 * density);
			}
		} catch (Exception e) {
			Log.e(App.TAG, "Error(HomeIndicesFragment.setIndicesAdapter):" + Utilities.printErrorStack(e));
		}
	}

	/**
	 * Must run before the listeners and the fetch are set up, since they read the views stored
	 * here; a failed lookup is only logged.
	 */
	private void findView() {
		try {
			pager_indices = (ViewPager) rootView.findViewById(R.id.pager_indices);
			circle_indicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_indicator);
			progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativePrg);
			img_refresh=(ImageView) rootView.findViewById(R.id.img_refresh_title);
			img_sensex=(ImageView) rootView.findViewById(R.id.img_heatMap_title);
			((ProgressBar) rootView.findViewById(R.id.pb)).getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(HomeIndicesFragment.findView):" + Utilities.printErrorStack(e));
		}

	}

	/**
	 * doInBackground calls Fetch off the main thread and onPostExecute parses the reply on it; the
	 * three arguments arrive as param[0..2] and are copied into the task's own fields, which
	 * shadow the method parameters.
	 */
	private void makeJsonObjReq(String pageno, String count, String fields) {
		try {
			new AsyncTask<String, Void, String>() {
				String pageno = "", count = "", fields = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressLayout.setVisibility(View.VISIBLE);
				}

				@Override
				protected String doInBackground(String... param) {
					// Stays empty if Fetch throws, which onPostExecute treats as no data.
					String data="";
					try {
						pageno = param[0];
						count = param[1];
						fields = param[2];
						data = new Fetch().getIndicesData(pageno,count,fields);
					} catch (Exception e) {
						Log.e(App.TAG,"Error(HomeIndicesFragment.doInBackground):" + Utilities.printErrorStack(e));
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
						Log.d(App.TAG, "getIndicesData : " + result);
						// Only the first element is read: its "pgcnt" string, e.g. "3", becomes
						// totalCount 3; an empty reply leaves the current adapter in place.
						if (result.length() > 0) {
							
							JSONArray jsonArray = new JSONArray(result);
							String pageCnt=jsonArray.getJSONObject(0).getString("pgcnt");
							setIndicesAdapter(Integer.parseInt(pageCnt));
						}
					} catch (Exception e) {
						Log.e(App.TAG, "Error(HomeIndicesFragment.onPostExecute):" + Utilities.printErrorStack(e));
					}

					// Outside the try, so the overlay is hidden even when parsing fails.
					progressLayout.setVisibility(View.GONE);
				}
			}.execute(pageno, count, fields);
		} catch (Exception e) {
			Log.e(App.TAG, "Error(HomeIndicesFragment.makeJsonObjReq):" + Utilities.printErrorStack(e));
		}
	}

	@Override
	public void initPagerForIndexMovers() {

	}

	@Override
	public void onDestroyView() {
		// Identity check against this view's own pager, so a newer instance that has already
		// replaced the static field keeps its pager.
		if (rootView != null && pager_indices == rootView.findViewById(R.id.pager_indices)) {
			pager_indices = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		// Cancels requests on the app's request queue that are tagged with the string form of this
		// class.
		App.getInstance().getRequestQueue().cancelAll(HomeIndicesFragment.class.toString());
		super.onStop();
	}

	@Override
	public void onDestroy() {
		App.getInstance().getRequestQueue().cancelAll(HomeIndicesFragment.class.toString());
		super.onDestroy();
	}

}
