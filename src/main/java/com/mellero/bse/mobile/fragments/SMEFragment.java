/*
 * Hosts two swipeable tabs of SME securities data, Market Watch and Market Statistics, each page
 * built by SMEPlaceholder for its position. The tab shown on entry comes from childTabPos on the
 * last App.BackStack entry. Every tab selection or reselection writes the position back there, so
 * the stored value tracks the current tab. Tab changes also send an analytics screen name, and a
 * DownloadSensexDateTime task fills the date-time label. Pages come from the child fragment
 * manager through SectionsPagerAdapter, whose fixed count of two matches the two titles
 * geSMETabName returns.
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
import com.mellero.bse.mobile.placeholder.SMEPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <h1>SME Fragment</h1>
 * This Fragment class whose objects are to display SME Securities data.
 */
public class SMEFragment extends Fragment {
    /**
     * Holds the latest selected tab position; the analytics switch in onTabSelected reads it.
     */
    int selPos =0;
    /**
     * This mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SMEFragment() { }

    /**
     * This method will inflate SME Fragment container
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_sme, container, false);
        try {
            // Pages are managed by getChildFragmentManager(), not by getFragmentManager(), the
            // manager that holds this fragment.
            SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
            ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
            mViewPager.setAdapter(adapter);
            // The first argument requests reverse drawing order of page views while the
            // transformer animates them.
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

            // Expects a current entry on App.BackStack. Setting the pager item before
            // setupWithViewPager lets the tab strip select that same position when it links to the
            // pager.
            int childTabPos = App.BackStack.lastElement().childTabPos;
            mViewPager.setCurrentItem(childTabPos);

            tabLayout.setupWithViewPager(mViewPager);

            TextView lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            // Reports the opening tab: position 1 is statistics and anything else is watch; e.g. a
            // stored 0 sends "SME MarketWatch".
            App.sendFirebaseAnalytics(mViewPager.getCurrentItem() == 1 ? "SME MarketStatistics" : "SME MarketWatch");

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Storing the position on the back-stack entry lets onCreateView restore it
                    // when the view is recreated.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                    selPos = tab.getPosition();
                    try{
                        // Positions other than 0 and 1 send nothing; the adapter has only these
                        // two pages.
                        switch(selPos)
                        {
                            case 0: App.sendFirebaseAnalytics("SME MarketWatch");
                                break;
                            case 1: App.sendFirebaseAnalytics("SME MarketStatistics");
                                break;
                        }
                    }catch(Exception e)
                    {
                        Log.e(App.TAG, "Error(SMEFragment.sendGA):" + e.getMessage());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting stores the same position again; no analytics event is sent.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });

            settextsizes(rootView);

            // Runs asynchronously and fills lbldatetime using this fragment's resources.
            new DownloadSensexDateTime(getResources(),lbldatetime).execute("");

        } catch(Exception e){
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(SMEFragment):" +  Utilities.printErrorStack(e));
        }
        return rootView;
    }

    /**
     * This method will set the text sizes for SME on the basis of device screen resolution.
     * @param rootView
     */
    private void settextsizes(View rootView) {
        try{
            TextView txtSymbol = (TextView) rootView.findViewById(R.id.imtitle);
            txtSymbol.setTextSize(Sizes.textDataSize - 1);

            TextView txtDTTitle = (TextView) rootView.findViewById(R.id.lbldatetime);
            // The date-time label is three units below the data size, two below the title.
            txtDTTitle.setTextSize(Sizes.textDataSize - 3);

        } catch(Exception e){
            Log.e(App.TAG, "Error(settextsizes.SMEFragment):" +  Utilities.printErrorStack(e));
        }
    }
    /**
     * This SectionsPagerAdapter class will fetch the PlaceHolder and will create the objects. also it will
     * give the counts for 2 Tabs in SME and the Titles for SME Tabs.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter destroys pages far from the current one and saves their state
         * for when they return.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SMEPlaceholder.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must stay in step with geSMETabName and the analytics switch, both of which handle
            // only positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return geSMETabName(position);
        }
    }

    @Override
    public void onDestroy() {
        // Exceptions from the superclass teardown are caught and logged instead of propagated.
        try {
            super.onDestroy();
        } catch(Exception e){
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * This method will give the Titles for the SME Tabs.
     */
    private String geSMETabName(int pos) {
        // Positions out of range fall back to the first tab's title.
        String strTabName;
        switch (pos) {
            case 0:
                strTabName = "Market Watch";
                break;
            case 1:
                strTabName = "Market Statistics";
                break;
            default:
                strTabName = "Market Watch";
        }
        return strTabName;
    }

}
