/*
 * Displays the portfolio held in the DataModel singleton: today's change, the overall change, the
 * total value, and a list of holdings. initPortfolio only reads values that DataModel already
 * holds and colours each change green or red by the sign of its percentage string. Pull-to-refresh
 * runs initPortfolio again after 2500 ms through a main-thread Handler, and onDestroyView cancels
 * that pending run. The add icon asks HomeActivity to open another fragment with id 101.
 */
package com.mellero.bse.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.PortfolioInnerAdapter;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Animation;
import com.mellero.bse.mobile.utility.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PortfolioInnerFragment extends Fragment {
	
	private View rootView;


	/**
	 * The shared DataModel instance; this fragment only reads from it.
	 */
	private DataModel data = DataModel.getInstance();
	/**
	 * A US-locale parser reads ',' as grouping and '.' as the decimal point, so "1,234.5" parses
	 * to 1234.5.
	 */
	private NumberFormat nF = NumberFormat.getInstance(Locale.US);
	private final Handler refreshHandler = new Handler();

	@Override
	public void onDestroyView() {
		// Drops a pending refresh so initPortfolio does not run against a view that has been
		// destroyed.
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_portfolio_inner, container, false);

		try {
			App.sendFirebaseAnalytics("Portfolio");
			initPortfolio();

			final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			mSwipeRefreshLayout.setColorSchemeResources(R.color.red_2_0,R.color.blue_2_0,R.color.green_2_0);
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {

					refreshHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Rebuild the portfolio view, then stop the refresh indicator.
							initPortfolio();
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}, 2500);
				}
			});

		} catch (Exception ex) {
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			ex.printStackTrace(printWriter);

			Log.e(App.TAG, "Error(PortfolioInnerFragment):" + Utilities.printErrorStack(ex));
		}
		return rootView;
    }

	/**
	 * Looks up every view from rootView on each call, so it can be re-run by the refresh callback
	 * to redraw from DataModel.
	 */
	private void initPortfolio(){
		try {
			HomeActivity act = App.getHomeActivity();
			Context context = rootView.getContext();

			RecyclerView lv_portfolio_inner = (RecyclerView) rootView.findViewById(R.id.lv_portfolio_inner);
			ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.myprogressbar_list_portfolio);
			mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(
					R.color.blue_2_0), android.graphics.PorterDuff.Mode.SRC_ATOP);
			ImageView img_add = (ImageView) rootView.findViewById(R.id.img_addPortfolio);

			TextView txt_port_todays = (TextView) rootView.findViewById(R.id.txt_port_todays);
			TextView txt_port_overall = (TextView) rootView.findViewById(R.id.txt_port_overall);
			TextView txt_port_values = (TextView) rootView.findViewById(R.id.txt_port_values);

			String sTotal = data.getStrAllTodays();
			String sTotalPer = data.getStrAllTodaysPer() ;
			String sOverall = data.getStrAllOver();
			String sOverallPer = data.getStrAllOverPer() ;
			String sPortValues = data.getStrPortValue();

			// Shows the amount followed by its percentage; for example "120.50" and "1.25" become
			// "120.50(1.25%)".
			txt_port_todays.setText(sTotal + "(" + sTotalPer + "%)");
			txt_port_overall.setText(sOverall + "(" + sOverallPer+"%)");
			txt_port_values.setText(sPortValues);

			try {
				// Both percentages are parsed before either colour is set, so if either parse
				// fails, both labels keep their layout colour. NumberFormat reads a leading
				// number, so "-0.75" gives -0.75, while a string with no leading number throws
				// ParseException.
				float todays_per = nF.parse(sTotalPer).floatValue();
			 	float overall_per = nF.parse(sOverallPer).floatValue();

				// A change of exactly zero counts as a gain and is shown in green.
				if (todays_per >= 0){
					txt_port_todays.setTextColor(act.getResources().getColor(R.color.green_2_0));
				}
				else {
					txt_port_todays.setTextColor(act.getResources().getColor(R.color.red_2_0));
				}

				if (overall_per >= 0){
					txt_port_overall.setTextColor(act.getResources().getColor(R.color.green_2_0));
				}
				else {
					txt_port_overall.setTextColor(act.getResources().getColor(R.color.red_2_0));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(App.TAG,  "Error(fPerTodays):" + Utilities.printErrorStack(e));
			}


			PortfolioInnerAdapter adapter ;

			String[] value = data.getPortFolioData();
			// With an empty array, no layout manager or adapter is set, so the list and the
			// spinner keep whatever state they already had.
			if (value.length > 0){
				try {
					lv_portfolio_inner.setLayoutManager(new GridLayoutManager(context, 1));
					adapter = new PortfolioInnerAdapter(getActivity(), value);
					lv_portfolio_inner.setAdapter(Animation.getAnimatedAdapter(adapter));
					lv_portfolio_inner.setVisibility(RecyclerView.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					Log.e(App.TAG, "Error():" + Utilities.printErrorStack(e));
				}
			}

			// A new listener replaces the old one on each run of initPortfolio.
			img_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Bundle bundle = new Bundle();
						// The bundle sends the value "Portfolio" under the "EditType" key to the
						// fragment that is opened.
						bundle.putString("EditType", "Portfolio");
						App.getHomeActivity().addFragment(101, bundle);
					} catch (Exception ex) {
						Log.e(App.TAG,"img_add.setOnClickListener : " + Utilities.printErrorStack(ex));
					}
				}
			});
		} catch (Exception ex) {
			Log.e(App.TAG,"iinitPortfolio() : " + Utilities.printErrorStack(ex));
		}

	}

	@Override
	public void onDestroy(){
		try {
			super.onDestroy();
		} catch (Exception ex) {
			Log.e(App.TAG,"Error(onDestroy):" + ex.toString());
		}
	}
	
}
