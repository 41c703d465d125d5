/*
 * Hosts the two-page ETF screen, a watch page and a summary page built by ETFPlaceholder, with
 * tabs linked to a ViewPager. The open page is restored from and saved to childTabPos of the last
 * App.BackStack entry and reported to Firebase Analytics. The header date label is published
 * through a static field so the page fragments can reach it. ETFMktWatchFragment and
 * ETFMktSumFragment read that field in onCreateView, and onDestroyView clears it again.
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
import com.mellero.bse.mobile.placeholder.ETFPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

public class ETFFragment extends Fragment {

    //Variables
    int selPos = 0;
    /**
     * Static, so the child page fragments can write the header. It holds the label of the most
     * recently created ETFFragment view until onDestroyView clears it.
     */
    public static TextView lbldatetime;

    public ETFFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_etf, container, false);

        try {

            // The child fragment manager ties the page fragments to this fragment's lifecycle
            // rather than the activity's.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(mSectionsPagerAdapter);
            TabLayout mTblayout = (TabLayout) rootView.findViewById(R.id.tabs);

            //code for keeping the last position
            mViewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);
            // Tabs are linked after the saved page is restored, so they are built with that page
            // already current.
            mTblayout.setupWithViewPager(mViewPager);

            //header label, shared with the child pages
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            // The tab listener is attached only after linking and misses the initial page, so it
            // is reported here: position 1 sends Summary and any other value sends Watch.
            App.sendFirebaseAnalytics(mViewPager.getCurrentItem() == 1 ? "ETF Summary" : "ETF Watch");

            mTblayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // This stored position is what the restore call reads the next time this
                    // screen's view is created.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();

                    int selectedPos = tab.getPosition();
                    selPos = selectedPos;
                    try {
                        // Only positions 0 and 1 send an event; a reporting failure is logged by
                        // its message only.
                        switch (selPos) {

                            case 0:
                                App.sendFirebaseAnalytics("ETF Watch");
                                break;
                            case 1:
                                App.sendFirebaseAnalytics("ETF Summary");
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(ETFFragment.sendGA):" + e.getMessage());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting the current tab saves its position again without an analytics
                    // event.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });

            // Text sizes are applied last, so a failure in the pager or tab setup above skips
            // them.
            settextsizes(rootView);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(ETFFragment)" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    /**
     * Looks the header views up again by id. A missing view causes a NullPointerException, which
     * is logged here and does not abort onCreateView.
     */
    private void settextsizes(View rootview)
    {
        try {

            TextView imtitle = (TextView) rootview.findViewById(R.id.imtitle);
            TextView lbldatetime = (TextView) rootview.findViewById(R.id.lbldatetime);

            // The title uses one unit less and the date label three units less than the shared
            // size, for example 13 and 11 for a size of 14.
            imtitle.setTextSize(Sizes.textDataSize-1);
            lbldatetime.setTextSize(Sizes.textDataSize-3);

        }
        catch (Exception e)
        {
            Log.e(App.TAG, "Error(settextsizes)" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroyView() {
        View v = getView();
        // The identity check clears the static field only while it still holds this view's label.
        // If a newer ETFFragment view has already replaced it, the newer label is kept.
        if (v != null && v.findViewById(R.id.lbldatetime) == lbldatetime) {
            lbldatetime = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page receives whatever label the static field holds at the moment that page is
         * instantiated.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return ETFPlaceholder.newInstance(position, lbldatetime);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getETF_TabName(position);
        }
    }

    /**
     * Maps a position to a title: 0 gives watch, 1 gives market summary, and any other value falls
     * back to the watch title.
     */
    private String getETF_TabName(int m_tabindex) {

        String tabname;
        switch (m_tabindex) {
            case 0:
                tabname = getResources().getString(R.string.lbl_etf_watch);
                break;

            case 1:
                tabname = getResources().getString(R.string.lbl_etf_market_summary);
                break;

            default:
                tabname = getResources().getString(R.string.lbl_etf_watch);
                break;
        }
        return tabname;
    }
}
