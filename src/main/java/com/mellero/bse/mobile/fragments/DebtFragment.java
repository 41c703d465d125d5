/*
 * Hosts seven debt tabs in a ViewPager linked to a TabLayout. Each page is created by
 * DebtPlaceholder.newInstance, and each title comes from getDebtTabName for that position. The
 * selected tab position is stored in App.BackStack.lastElement().childTabPos and restored when the
 * view is built again. Each later tab selection sends an analytics event named with that tab's
 * title.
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
import com.mellero.bse.mobile.placeholder.DebtPlaceholder;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DebtFragment extends Fragment {

    private TextView lbldatetime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_debt, container,
                false);
        try {
            // Using the child fragment manager makes this fragment own the page fragments, so they
            // are removed along with it.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
            // Passing true makes the pager draw its pages in reverse order while the transformer
            // animates them.
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // This restores the tab saved by the listener below, and it is called before the tabs
            // are linked to the pager.
            mViewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);
            tabLayout.setupWithViewPager(mViewPager);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            App.sendFirebaseAnalytics("Debt");

            // This listener is registered after setCurrentItem and setupWithViewPager, so the
            // restored first selection sends no analytics event; only later user changes do.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Saving the position here is what lets the setCurrentItem call above reopen
                    // this tab next time.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                    selPos = tab.getPosition();
                    try {
                        // Positions 0 to 6 use the same string resources as getDebtTabName. Both
                        // must stay in step with each other and with the count of 7 in getCount.
                        switch (selPos) {
                            case 0:
                                App.sendFirebaseAnalytics(getResources().getString(R.string.lbl_debt_market_sum));
                                break;
                            case 1:
                                App.sendFirebaseAnalytics(getResources().getString(R.string.lbl_debt_corporate_bonds_otc_trades));
                                break;
                            case 2:
                                App.sendFirebaseAnalytics(getResources().getString(R.string.lbl_debt_retail_trading));
                                break;
                            case 3:
                                App.sendFirebaseAnalytics(getResources().getString(R.string.lbl_debt_gsec));
                                break;
                            case 4:
                                App.sendFirebaseAnalytics(getResources().getString(R.string.lbl_debt_retail_gov_bonds));
                                break;
                            case 5:
                                App.sendFirebaseAnalytics(getResources().getString(R.string.title_corp_nsd_rst_head));
                                break;
                            case 6:
                                App.sendFirebaseAnalytics(getResources().getString(R.string.lbl_debt_EBP));
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(DerivativesFragment.sendGA):" + e.getMessage());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab stores its position again but sends no analytics event.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e(App.TAG, "Error(DerivativesFragment):" + sw);
        }
        return rootView;
    }

    private String getDebtTabName(int charAt) {
        // Any position outside 0 to 6 falls back to the market summary title.
        switch (charAt) {
            case 0:
                return getResources().getString(R.string.lbl_debt_market_sum);
            case 1:
                return getResources().getString(R.string.lbl_debt_corporate_bonds_otc_trades);
            case 2:
                return getResources().getString(R.string.lbl_debt_retail_trading);
            case 3:
                return getResources().getString(R.string.lbl_debt_gsec);
            case 4:
                return getResources().getString(R.string.lbl_debt_retail_gov_bonds);
            case 5:
                return getResources().getString(R.string.title_corp_nsd_rst_head);
            case 6:
                return getResources().getString(R.string.lbl_debt_EBP);
            default:
                return getResources().getString(R.string.lbl_debt_market_sum);
        }
    }

    /**
     * Holds the position of the most recently selected tab, as set by the tab listener; it starts
     * at 0.
     */
    int selPos = 0;

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // FragmentStatePagerAdapter discards pages that move out of range and calls this again
            // to rebuild them, so each call returns a new instance for that position.
            return DebtPlaceholder.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getDebtTabName(position);
        }

        @Override
        public int getCount() {
            // This count of 7 must match the cases 0 to 6 in getDebtTabName and in the tab
            // listener.
            return 7;
        }
    }
}
