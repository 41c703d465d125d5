/*
 * Builds a two-page tabbed screen in which a ViewPager gets its pages from
 * IRDPlaceholder.newInstance(position), takes its titles from getIRDTabName and is linked to a
 * TabLayout. The selected tab position is stored as childTabPos on the last element of
 * App.BackStack, and it is read back on creation to reopen the same page. Each tab selection sends
 * an analytics event. An AsyncTask fetches the IRD watch feed off the UI thread and writes a date
 * and time taken from the feed's first row into the header label.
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

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.placeholder.IRDPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IRDFragment extends Fragment {

    private TextView lbldatetime;
    /**
     * Holds the position of the tab last selected by the user; only onTabSelected writes and reads
     * it.
     */
    int selPos = 0;

    public IRDFragment() {
    }


    /**
     * Any exception during setup is logged and the view is still returned, so a partly set-up
     * screen can be shown instead of a crash.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_ird, container, false);
        try {
            SectionsPagerAdapter mSectionsPagerAdapter =
                    new SectionsPagerAdapter(getChildFragmentManager());
            ViewPager mViewPagerIRD = (ViewPager) rootView.findViewById(R.id.container);
            mViewPagerIRD.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPagerIRD.setAdapter(mSectionsPagerAdapter);
            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Setting the page before setupWithViewPager makes the tabs start with the restored
            // page selected.
            mViewPagerIRD.setCurrentItem(App.BackStack.lastElement().childTabPos);
            tabLayout.setupWithViewPager(mViewPagerIRD);
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);
            // The tab listener is added only after setup, so it does not fire for the initial
            // page; the event for the initial page is sent here once on creation.
            App.sendFirebaseAnalytics(mViewPagerIRD.getCurrentItem() == 1 ? "IRD MarketSummary" : "IRD MarketWatch");
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Stores the position on the back stack entry so that a later onCreateView
                    // reopens this tab.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                    selPos = tab.getPosition();
                    try {
                        // The adapter reports exactly two pages, so only positions 0 and 1 occur
                        // here.
                        switch (selPos) {
                            case 0:
                                App.sendFirebaseAnalytics("IRD MarketWatch");
                                break;
                            case 1:
                                App.sendFirebaseAnalytics("IRD MarketSummary");
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(App.TAG, "Error(IRDFragment.sendGA):" + e.getMessage());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting also writes the position, keeping childTabPos in step even when
                    // onTabSelected did not fire.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });

            settextsizes(rootView);
            // The task's result writes only to lbldatetime, which must be assigned above before
            // the task is started.
            DownloadIRDWatch downloadIRDWatch = new DownloadIRDWatch();
            downloadIRDWatch.execute("");
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(IRDFragment):" + Utilities.printErrorStack(e));
        }
        return rootView;
    }

    /**
     * Sets the title one unit below Sizes.textDataSize and the date/time label three below; for
     * example, a textDataSize of 14 gives 13 and 11.
     */
    private void settextsizes(View view) {
        try {
            TextView lbl = (TextView) view.findViewById(R.id.imtitle);
            lbl.setTextSize(Sizes.textDataSize - 1);
            lbl = (TextView) view.findViewById(R.id.lbldatetime);
            lbl.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(IRDFragment.settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A nested pager, so it is given the child fragment manager; FragmentStatePagerAdapter may
     * destroy off-screen pages and recreate them through getItem.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return IRDPlaceholder.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getIRDTabName(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Returns the localized title for a position, and any position above 1 falls back to the watch
     * title. For example, position 1 gives the summary title, while position 5 fails the bounds
     * check and gives the watch title. A negative position throws inside the try and also ends
     * with the watch title.
     */
    private String getIRDTabName(int position) {
        String tname = getResources().getString(R.string.lbl_derivative_currency_mkt_watch);
        String[] tnames = new String[2];
        tnames[0] = getResources().getString(R.string.lbl_derivative_currency_mkt_watch);
        tnames[1] = getResources().getString(R.string.lbl_derivative_currency_mkt_summary);
        try {
            if (position <= tnames.length - 1)
                tname = tnames[position];
        } catch (Exception ex) {
            tname = getResources().getString(R.string.lbl_derivative_currency_mkt_watch);
        }
        return tname;
    }

    /**
     * Called from doInBackground, so the fetch runs on the AsyncTask's worker thread, and a new
     * Fetch is created for each call.
     */
    private String getIRDWatchData() {
        Fetch fetch = new Fetch();
        return fetch.getIRDWatch();
    }

    private class DownloadIRDWatch extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return getIRDWatchData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Cuts off everything from "<!" onward; a marker at index 0 leaves an empty
                    // result.
                    int position = result.indexOf("<!");
                    if (position >= 0)
                        result = result.substring(0, position);
                    // Rows are separated by '@' and fields by ','; only the first row is read. For
                    // a first row with at least 13 fields, fields 11 and 12 are joined, so "X" and
                    // "Y" become "X | Y". A shorter row, or an empty result, which splits into a
                    // single empty field, leaves the label unchanged.
                    String[] rows = result.split("\\@");
                    String[] values = rows[0].split("\\,");
                    if (values.length > 12) {
                        lbldatetime.setText(values[11] + " | " + values[12]);
                    }
                } else {
                    System.out.println("No IRD Data arrived");
                }
            } catch (Exception e) {
                Log.e(App.TAG, "Error(IRDFragment.DownloadIRDWatch):" + Utilities.printErrorStack(e));
            }
        }
    }

}
