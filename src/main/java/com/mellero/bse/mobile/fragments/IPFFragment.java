/*
 * Hosts six IPF pages in a ViewPager tied to a TabLayout. The adapter builds each page from
 * IPFPlaceholder by position and titles it through getIPFTabName. The selected tab index is stored
 * in childTabPos of the last App.BackStack entry and read back when the view is created, so coming
 * back to this screen reopens the same tab.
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
import com.mellero.bse.mobile.placeholder.IPFPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IPFFragment extends Fragment {
    private TextView lbldatetime;
    /**
     * Set on every tab selection and read only by a switch that has no cases besides default.
     */
    int selPos = 0;

    public IPFFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_ipf, container, false);
        // Setting up View Pager
        try {

            // Uses the child fragment manager so the pages are nested inside this fragment.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

            ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            //For Tabs

             mViewPager.setAdapter(mSectionsPagerAdapter);
            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

            // The saved tab is applied before setupWithViewPager, so the tab strip opens on the
            // same page. If this line throws, the catch below skips the listener and text size
            // setup.
            mViewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);
            tabLayout.setupWithViewPager(mViewPager);

            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);

            App.sendFirebaseAnalytics("IPF");
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab mtab) {
                    // Saving the position here is what lets the next onCreateView restore the same
                    // tab.
                    App.BackStack.lastElement().childTabPos = mtab.getPosition();
                    selPos = mtab.getPosition();
                    try {
                        switch (selPos) {
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(DerivativesFragment.sendGA):" + e.getMessage());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab mtab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab mtab) {
                    // Reselecting also stores the position, so the saved index matches the visible
                    // tab.
                    App.BackStack.lastElement().childTabPos = mtab.getPosition();
                }
            });

            TextView heading = (TextView) rootView.findViewById(R.id.imtitle);
            TextView datetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            // The heading is one size below textDataSize and the date line is three below it.
            heading.setTextSize(Sizes.textDataSize - 1);
            datetime.setTextSize(Sizes.textDataSize - 3);

        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(DerivativesFragment):" + errors);
        }
        return rootView;
    }

    /**
     * Positions 0 to 5 map to the six page labels; any other value, for example 7, falls back to
     * the position 0 label.
     */
    private String getIPFTabName(int tab) {
        String tabName;
        switch (tab) {
            case 0:
                tabName = getResources().getString(R.string.lbl_ipf_investor_services);
                break;
            case 1:
                tabName = getResources().getString(R.string.lbl_investor_guide);
                break;
            case 2:
                tabName = getResources().getString(R.string.lbl_investor_complaints);
                break;
            case 3:
                tabName = getResources().getString(R.string.lbl_arbitration);
                break;
            case 4:
                tabName = getResources().getString(R.string.lbl_regulatory);
                break;
            case 5:
                tabName = getResources().getString(R.string.lbl_dissemination_Board);
                break;
            default:
                tabName = getResources().getString(R.string.lbl_ipf_investor_services);
                break;
        }
        return tabName;
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page comes from IPFPlaceholder by position with a null second argument.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page
            return IPFPlaceholder.getFragment(position, null);
        }

        /**
         * This count and the six cases in getIPFTabName must stay in step.
         */
        @Override
        public int getCount() {
            // Show 6 total pages.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getIPFTabName(position);
        }
    }
}
