/*
 * Hosts a two-page pager with tabs under a header line and starts one download for that header.
 * Subclasses swap the pages, the analytics names, the download and the way its answer is shown by
 * overriding getPage, screenName, getDate and fillDate. The chosen page is kept in the top
 * App.BackStack entry's childTabPos, so showing this screen again from the back stack reopens the
 * same page. onDestroy posts the class name as a sticky EventBus event.
 */
package com.mellero.bse.mobile.fragments;

import android.os.AsyncTask;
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

import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;
import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.placeholder.CurrencyPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;

import org.greenrobot.eventbus.EventBus;

/**
 * Currency section: market watch and market summary tabs under a "date | time" header.
 */
public class CurrencyFragment extends Fragment {

    /**
     * Protected so subclasses can write it in fillDate; null until onCreateView runs.
     */
    protected TextView lbldatetime;

    protected Fragment getPage(int position) {
        return CurrencyPlaceholder.newInstance(position);
    }

    protected String screenName(int position) {
        return position == 0 ? "Currency Watch" : "Currency Summary";
    }

    /**
     * Called from DownloadCurrencyDateTime.doInBackground on a background thread, so overrides
     * must not touch views.
     */
    protected String getDate() {
        return new Fetch().getCurrencyDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_derivatives, container, false);
        try {
            ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
            // Restores the inner page saved in the top back stack entry before the tabs are
            // linked, so they start on that page; an empty BackStack throws, and the catch returns
            // a half-built view.
            mViewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);
            TabLayout mTblayout = (TabLayout) rootView.findViewById(R.id.tabs);
            mTblayout.setupWithViewPager(mViewPager);
            // Reports the first page shown, since the listener below only fires on later
            // selections.
            App.sendFirebaseAnalytics(screenName(mViewPager.getCurrentItem()));
            mTblayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                    App.sendFirebaseAnalytics(screenName(tab.getPosition()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });

            TextView imtitle = (TextView) rootView.findViewById(R.id.imtitle);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            imtitle.setTextSize(Sizes.textDataSize - 1);
            lbldatetime.setTextSize(Sizes.textDataSize - 3);
            new DownloadCurrencyDateTime().execute("");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(CurrencyFragment):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Tells the market watch page to close its stream.
            EventBus.getDefault().postSticky(getClass().getSimpleName());
        } catch (Exception e) {
            Log.e(App.TAG, "Error(CurrencyFragment.onDestroy):" + e.toString());
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getPage(position);
        }

        @Override
        public int getCount() {
            // Always two pages, 0 the market watch and 1 the summary, matching getPageTitle and
            // screenName.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(position == 1 ? R.string.lbl_derivative_currency_mkt_summary
                    : R.string.lbl_derivative_currency_mkt_watch);
        }
    }

    private class DownloadCurrencyDateTime extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... criteria) {
            return getDate();
        }

        @Override
        protected void onPostExecute(String result) {
            fillDate(result);
        }
    }

    /**
     * Shows the "date@time" answer as "date | time"; anything else leaves the header as it is.
     */
    protected void fillDate(String m_result) {
        try {
            // Example: "A@B@C" shows "A | B", and parts past the second are dropped; a null answer
            // throws and is only logged.
            String[] separated = m_result.split("@");
            if (separated.length > 1) {
                lbldatetime.setText(separated[0] + " | " + separated[1]);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(CurrencyFragment.fillDate):" + Utilities.printErrorStack(e));
        }
    }
}
