/*
 * Hosts five market tabs (gainers, losers, top turnover, 52-week high and 52-week low) in a
 * ViewPager tied to a TabLayout. Each page is built by EquityPlaceholder from its index. On
 * creation it reopens the tab stored in childTabPos of the last App.BackStack entry, reports the
 * opening tab to Firebase analytics and starts DownloadSensexDateTime with the date-time label.
 * The tab listener writes every selected or reselected position back into that entry, so the
 * screen reopens on the same tab, and reports each newly selected tab by name.
 */
package com.mellero.bse.mobile.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.asynctask.DownloadSensexDateTime;
import com.mellero.bse.mobile.placeholder.EquityPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

/**
 * A simple {@link Fragment} subclass.
 */
public class EquityFragment extends Fragment
{
    /**
     * The position of the most recently selected tab; the analytics switch reads it.
     */
    int selPos=0;

	public EquityFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.frag_equity, container, false);

		try
		{
			// Uses the child manager so the page fragments are owned by this fragment rather than
			// by the activity.
			FragmentManager fm = getChildFragmentManager();

			SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(fm);

			ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.container);
			// The true argument asks the pager to draw pages in reverse order while the
			// transformer animates them.
			viewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());

			viewPager.setAdapter(sectionsPagerAdapter);

			TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
			// Set before setupWithViewPager so the tabs start on the restored page.
			viewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);
			tabLayout.setupWithViewPager(viewPager);

			TextView lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);

			// The array order matches the page indexes and the names in the switch below. For
			// example, a restored position of 3 reports "52 Week High". This call covers only the
			// tab shown on open; later changes are reported by the listener.
			App.sendFirebaseAnalytics(new String[] {"Gainers", "Losers", "Top Turnover", "52 Week High", "52 Week Low"}[viewPager.getCurrentItem()]);

			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
                    // The guard keeps an empty back stack from failing lastElement; the position
                    // is simply not saved then.
                    if (!App.BackStack.isEmpty())
                        App.BackStack.lastElement().childTabPos = tab.getPosition();

					Log.d(App.TAG, "addOnTabSelectedListener : - tab.getPosition()" + tab.getPosition());

					selPos=tab.getPosition();
                    Log.d(App.TAG, "selPos : - selPos" + selPos);

					try
					{
						// Positions outside 0 to 4 match no case and send nothing.
						switch (selPos)
						{
							case 0:
							{
								Log.d(App.TAG, "sendGoogleAnalatics(Gainers)" + selPos);
								App.sendFirebaseAnalytics("Gainers");
								break;
							}
							case 1:
							{
								Log.d(App.TAG, "sendGoogleAnalatics(Losers)" + selPos);
								App.sendFirebaseAnalytics("Losers");
								break;
							}
							case 2:
							{
								Log.d(App.TAG, "sendGoogleAnalatics(Top Turnover)" + selPos);
								App.sendFirebaseAnalytics("Top Turnover");
								break;
							}
							case 3:
							{
								Log.d(App.TAG, "sendGoogleAnalatics(52 Week High)" + selPos);
								App.sendFirebaseAnalytics("52 Week High");
								break;
							}
							case 4:
							{
								Log.d(App.TAG, "sendGoogleAnalatics(52 Week Low)" + selPos);
								App.sendFirebaseAnalytics("52 Week Low");
								break;
							}
						}


					} catch (Exception e)
					{
						Log.e(App.TAG, "Error(EquityFragment.sendGA):" + e.getMessage());
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab)
				{

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{
					// Reselecting saves the position but sends no analytics event.
					if (!App.BackStack.isEmpty())
						App.BackStack.lastElement().childTabPos = tab.getPosition();

				}
			});

			setTextSize(rootView);

			// The task receives the resources and the label it fills.
			new DownloadSensexDateTime(getResources(), lbldatetime).execute( "");


		} catch (Exception e)
		{
			Log.e(App.TAG, "Error(EquityFragment)" + Utilities.printErrorStack(e));
		}

		return rootView;
	}

	private void setTextSize(View rootView) {
		try {
			TextView imtitle = (TextView) rootView.findViewById(R.id.imtitle);
			TextView lbldt = (TextView) rootView.findViewById(R.id.lbldatetime);

			// The title is one unit smaller than the shared data size and the date label three
			// units smaller.
			imtitle.setTextSize(Sizes.textDataSize - 1);

			lbldt.setTextSize(Sizes.textDataSize - 3);

		} catch (Exception e) {
			Log.e(App.TAG, "Error(setTextSize)" + Utilities.printErrorStack(e));
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			super.onDestroy();
		} catch (Exception e)
		{
			Log.e(App.TAG, "Error(onDestroy):" + e.toString());
		}

	}

	/**
	 * FragmentStatePagerAdapter can destroy off-screen page fragments and keep only their saved
	 * state, rebuilding them through getItem.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter
	{

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position)
		{
			return EquityPlaceholder.newInstance(position);
		}

		@Override
		public int getCount()
		{

			// Must stay equal to the five names in the analytics array and the cases in
			// getEquityTabName.
			return 5;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return getEquityTabName(position);
		}
	}

	private String getEquityTabName(int pos)
	{
		switch (pos)
		{
			case 0:
				return getResources().getString(R.string.lbl_gainer);
			case 1:
				return getResources().getString(R.string.lbl_loser);
			case 2:
				return getResources().getString(R.string.lbl_top_turnover);
			case 3:
				return getResources().getString(R.string.lbl_52_wk_high);
			case 4:
				return getResources().getString(R.string.lbl_52_wk_low);
		}
		// Any position outside 0 to 4 falls back to the gainers label.
		return getResources().getString(R.string.lbl_gainer);
	}
}
