/*
 * Home-screen watchlist panel. onCreateView reads all stored scrip codes from HomeActivity.db. If
 * there are any, it resets the DataModel watchlist data and hands the codes to a
 * HomeWatchlistAdapter shown in a ViewPager with a circle indicator. If there are none, it hides
 * the pager, progress bar and indicator and shows a message that opens fragment 103 when tapped.
 * The refresh icon repeats the reset and adapter rebuild, and the other title icon opens fragment
 * 17. findView must run before anything touches the view fields.
 */
package com.mellero.bse.mobile.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.adapter.HomeWatchlistAdapter;
import com.mellero.bse.mobile.interfaces.WatchlistListener;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.viewpagerindicator.CirclePageIndicator;

public class HomeWatchlistFragment extends Fragment implements WatchlistListener{

	/**
	 * Static, so every instance shares one pager reference, and each onCreateView overwrites it.
	 */
	static public ViewPager pager_watchlist;
	private CirclePageIndicator circle_indicator;	
	private Handler handler;
	private ImageView img_refresh,img_sensex;
	private TextView txt_noScrip;
	private ProgressBar progressBar;
	/**
	 * Stays true unless onCreateView finds codes; the refresh icon acts only when it is false.
	 */
	private Boolean isEmpty = true;
	private View rootView;
	private String[] strScripCodes;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_home_watchlist, container,false);
		try {
			findView();
	 
			App.getHomeActivity();

			handler = new Handler();

			strScripCodes = HomeActivity.db.getAllScripcode();
			String scrip = "";
			// Joins the codes with commas, e.g. {"500325","532540"} becomes "500325,532540"; the
			// string is used only to test whether any code exists.
			for(int i=0; i < strScripCodes.length; i++){
				scrip += strScripCodes[i]+",";
			}
			// Drops the trailing comma left by the loop.
			if(scrip.contains(",")) {
				scrip = scrip.substring(0, scrip.length() - 1);
			}

			if(scrip!=null && scrip.length()>0 && !scrip.equalsIgnoreCase("") ) {
				isEmpty = false;
				/*
					Reset Data Model
				 */
				DataModel.getInstance().resetWatchlistD();
				// The adapter gets the original array, not the joined string.
				setWatchlistAdapter(strScripCodes);
			}else{
				pager_watchlist.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				circle_indicator.setVisibility(View.GONE);
				txt_noScrip.setVisibility(View.VISIBLE);
			}


			txt_noScrip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						App.homeActivity.addFragment(103, null);
					}catch(Exception e){
						Log.e(App.TAG,"Error : "+Utilities.printErrorStack(e));
					}
				}
			});

			img_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if(!isEmpty) {
							/*
								Reset Data Model
							 */
							DataModel.getInstance().resetWatchlistD();
							// Reuses the codes read at creation, so codes stored later are not
							// picked up until the view is recreated.
							setWatchlistAdapter(strScripCodes);
						}
					}catch(Exception e){
						Log.e(App.TAG,"Error : "+Utilities.printErrorStack(e));
					}
				}
			});

			img_sensex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						App.homeActivity.addFragment(17, null);
					}catch(Exception e){
						Log.e(App.TAG,"Error : "+e.toString());
					}
				}
			});
			settextsizes(rootView);
		}catch(Exception e){
			Log.e(App.TAG, "Error(HomeWatchlistFragment.onCreateView):"+ Utilities.printErrorStack(e));
		}
		return rootView;

	}

	private void settextsizes(View rootView2) {
		try {
			TextView txt_heatTitle = (TextView) rootView2.findViewById(R.id.txt_heatwatchlist_title);
			txt_heatTitle.setTextSize(Sizes.textDataSize);
			txt_noScrip.setTextSize(Sizes.HomeCellDataSize-2);
		}catch(Exception e){
			Log.e(App.TAG,"Error(settextsizes):"+Utilities.printErrorStack(e));
		}
	}

	private void setWatchlistAdapter(String[] array) {
		try {
			// Uses the child fragment manager because the pages are fragments nested inside this
			// one.
			HomeWatchlistAdapter mAdapter = new HomeWatchlistAdapter(getChildFragmentManager(), array);
			pager_watchlist.setAdapter(mAdapter);
			circle_indicator.setViewPager(pager_watchlist);
			// The radius is 5 dp converted to pixels (density 2.0 gives 10 px); the stroke width
			// is passed as a raw 2.
			final float density = getResources().getDisplayMetrics().density;
			circle_indicator.setStrokeWidth(2);
			circle_indicator.setRadius(5 * density);
		} catch (Exception e) {
			Log.e(App.TAG,"Error(HomeWatchlistFragment.setWatchlistAdapter):"+Utilities.printErrorStack(e));
		}
	}

	private void findView() {
		try {		
			pager_watchlist = (ViewPager) rootView.findViewById(R.id.pager_watchlist);
			circle_indicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_indicator);
			RelativeLayout relativePrg = (RelativeLayout) rootView.findViewById(R.id.relativePrg);
			progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh_title);
			img_sensex = (ImageView) rootView.findViewById(R.id.img_heatMap_title);
			txt_noScrip = (TextView) rootView.findViewById(R.id.txt_noScrips);

			// Tints the spinner's indeterminate drawable with the app colour blue_2_0.
			progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_2_0), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception e) {
			Log.e(App.TAG,"Error(HomeWatchlistFragment.findView):"+Utilities.printErrorStack(e));
		}
	}

	@Override
	public void initPagerForWatchlist() {
		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			Log.e(App.TAG,"Error(HomeWatchlistFragment.initPagerForWatchlist):"+Utilities.printErrorStack(e));
		}
	}

}
