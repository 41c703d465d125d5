/*
 * Hosts a two-page, swipeable derivatives screen whose pages come from DerivativesPlaceholder,
 * with tabs linked to a ViewPager. The selected page is restored from and saved to childTabPos of
 * the last App.BackStack entry, and each page shown is reported to Firebase Analytics by name. A
 * background AsyncTask fetches a date string through Fetch, and fillDate writes it into the header
 * label, which is why that label is kept in a field. When the fragment is destroyed, a sticky
 * EventBus event carrying the class name is posted.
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
import com.mellero.bse.mobile.placeholder.DerivativesPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.greenrobot.eventbus.EventBus;

//subtab
public class DerivativesFragment extends Fragment {

    //variables
    private TextView lbldatetime;//header - date time
    /**
     * Holds the position from the most recent onTabSelected call; only the listener's own switch
     * reads it.
     */
    int selPos = 0;

    /**
     * Empty no-argument constructor, which the framework needs to recreate the fragment.
     */
    public DerivativesFragment() {
        //mandatory
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_derivatives, container, false);
        // Any failure during setup is logged by the catch below, and the inflated view is still
        // returned, so the screen keeps whatever was set up before the error.
        try {
            // The child fragment manager ties the two page fragments to this fragment's lifecycle
            // rather than the activity's.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            // Set up the ViewPager with the sections adapter.
            ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.container);
            mViewPager.setPageTransformer(true,new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout mTblayout = (TabLayout) rootView.findViewById(R.id.tabs);

            //code for keeping the last position
            mViewPager.setCurrentItem(App.BackStack.lastElement().childTabPos);
            // Tabs are linked after the saved page is restored, so they are built from the adapter
            // titles with the restored page already current.
            mTblayout.setupWithViewPager(mViewPager);

            //header label
            lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);

            // The listener is attached only after linking, so it does not see the initial
            // selection; the first page is reported here instead. Position 1 reports Summary, and
            // any other value, such as 0, reports Watch.
            App.sendFirebaseAnalytics(mViewPager.getCurrentItem() == 1 ? "Derivatives Summary" : "Derivatives Watch");

            mTblayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Saving the position into the top back-stack entry is what the restore call
                    // above reads when this screen is built again.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();

                    int selectedPos = tab.getPosition();
                    selPos = selectedPos;
                    try {
                        // Positions other than 0 and 1 send nothing. A failure while reporting is
                        // logged by its message only and does not affect the tab change.
                        switch (selPos) {

                            case 0:
                                App.sendFirebaseAnalytics("Derivatives Watch");
                                break;
                            case 1:
                                App.sendFirebaseAnalytics("Derivatives Summary");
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
                    // Reselecting the current tab saves its position again but sends no analytics
                    // event.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });

            TextView imtitle = (TextView) rootView.findViewById(R.id.imtitle);
            // This local finds the same view as the field assigned above; fillDate writes through
            // the field.
            TextView lbldatetime = (TextView) rootView.findViewById(R.id.lbldatetime);

            // The title is one unit smaller and the date label three units smaller than the shared
            // data size, so a size of 14 gives 13 and 11.
            imtitle.setTextSize(Sizes.textDataSize-1);
            lbldatetime.setTextSize(Sizes.textDataSize-3);
            // The header date loads asynchronously; the empty argument is ignored by
            // doInBackground.
            new DownloadDeriDateTime().execute("");

        } catch (Exception e) {
            // The stack trace is logged twice, once built through a StringWriter and once through
            // Utilities.printErrorStack.
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(DerivativesFragment):" + errors);
            Log.e(App.TAG, "Error(DerivativesFragment):" + Utilities.printErrorStack(e));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // A sticky post keeps the string in EventBus after the call, so a subscriber that
            // registers later still receives it. It is sent after the superclass teardown has run.
            EventBus.getDefault().postSticky("DerivativesFragment");
        } catch (Exception e) {
            Log.e(App.TAG, "Error(onDestroy):" + e.toString());
        }
    }

    /**
     * Supplies exactly two DerivativesPlaceholder pages, created by position. The state adapter
     * may destroy off-screen page fragments and keep only their saved state.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return DerivativesPlaceholder.newInstance(position);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getDerivativesTabName(position);
        }
    }

    /**
     * Maps a position to a tab title: 0 gives the watch title, 1 gives the summary title, and any
     * other value falls back to the watch title.
     */
    private String getDerivativesTabName(int m_tabindex) {

        String tabname;
        switch (m_tabindex) {
            case 0:
                tabname = getResources().getString(R.string.lbl_derivative_mkt_watch);
                break;

            case 1:
                tabname = getResources().getString(R.string.lbl_derivative_mkt_summary);
                break;

            default:
                tabname = getResources().getString(R.string.lbl_derivative_mkt_watch);
                break;
        }
        return tabname;
    }
    /**
     * Runs on the AsyncTask worker thread, so it touches no view; a new Fetch is created for each
     * call.
     */
    private String getDeriDateData()
    {
        Fetch jf = new Fetch();
        return jf.getDerivativeDate();
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs back on it, where the label
     * may be changed. Any exception thrown by fillDate is discarded without logging.
     */
    private class DownloadDeriDateTime extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... criteria) {
            return getDeriDateData();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                fillDate(result);
            } catch (Exception e) {
            }
        }
    }
    /**
    * Shows the "date@time" string in the header.
    * @param m_result date and time separated by '@'
    */
    private void fillDate(String m_result) {

        // A null result leaves the label unchanged.
        if (m_result == null) {
            return;
        }
        try {
            String strDate = "";
            String strTime = "";
            // "A@B" splits into two parts and shows "A | B". "A@B@C" also shows "A | B". Input
            // without '@' gives one part and leaves the label unchanged.
            String[] separated = m_result.split("@");
            if (separated.length > 1) {
                strDate = separated[0];
                strTime = separated[1];
                lbldatetime.setText(strDate + " | " + strTime);
            }
        }
        catch (Exception e)
        {
            Log.e(App.TAG, "Error(DerivativeFragment.fillDate):" + Utilities.printErrorStack(e));
        }
    }
}
