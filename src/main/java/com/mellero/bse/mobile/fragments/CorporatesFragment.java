/*
 * Hosts four corporate tabs in a ViewPager: announcements, actions, results calendar and board
 * meetings, each page created through CorporatesPlaceholder. The selected tab index is stored in
 * the last entry of App.BackStack, so creating the view reopens the tab last chosen, and tab
 * changes write it back. Alongside the pages, a DownloadSensexDateTime task fetches a
 * '@'-separated reply, and fillSensex writes its date text and market status into the lbldatetime
 * label. Tab selections are also reported to Firebase analytics under one name per tab.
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
import com.mellero.bse.mobile.placeholder.CorporatesPlaceholder;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CorporatesFragment extends Fragment
{
    private TextView lbldatetime;
    /**
     * Position of the most recently selected tab, written by the tab listener.
     */
    int selPos = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_corporates, container, false);
        try
        {
            // The child fragment manager ties the page fragments to this fragment's lifecycle.
            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            ViewPager mViewPager = (ViewPager)view.findViewById(R.id.container);
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(mSectionsPagerAdapter);
            TabLayout tabLayout = (TabLayout)view.findViewById(R.id.tabs);
            // Requires App.BackStack to be non-empty; lastElement throws on an empty stack, and
            // the catch then skips the date download, analytics and tab listener.
            int tabpos = App.BackStack.lastElement().childTabPos;
            // The position is set before setupWithViewPager, so the tab strip is built with the
            // restored tab already selected.
            mViewPager.setCurrentItem(tabpos);
            tabLayout.setupWithViewPager(mViewPager);
            lbldatetime = (TextView)view.findViewById(R.id.lbldatetime);

            DownloadSensexDateTime task = new DownloadSensexDateTime();
            task.execute("");

            // Sent once per view creation with the first tab's name, whichever tab was restored
            // above.
            App.sendFirebaseAnalytics("Corporate Announcements");

            // Added after setupWithViewPager, so the selection made while restoring the tab does
            // not reach this listener; only later changes do.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Saving the index in the back-stack entry is what lets the next onCreateView
                    // reopen this tab.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                    selPos = tab.getPosition();
                    try
                    {
                        // Cases 0 to 3 match the four pages from getCount; any other value sends
                        // nothing.
                        switch (selPos)
                        {
                            case 0:App.sendFirebaseAnalytics("Corporate Announcements");break;
                            case 1:App.sendFirebaseAnalytics("Corporates Actions");break;
                            case 2:App.sendFirebaseAnalytics("Corporates Results");break;
                            case 3:App.sendFirebaseAnalytics("Corporates BoardMeetings");break;
                        }
                    }
                    catch(Exception e)
                    {
                        Log.e(App.TAG, "Error(IndicesInfoFragment.sendGA):" + e.getMessage());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting only stores the position again and sends no analytics event.
                    App.BackStack.lastElement().childTabPos = tab.getPosition();
                }
            });
            settextsizes(view);

        } catch (Exception ex) {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.e(App.TAG, "Error(CorporatesFragment):" + errors);
            Log.e(App.TAG, "Error(CorporatesFragment):" + Utilities.printErrorStack(ex));
        }
        return view;
    }

    private void settextsizes(View view) {
        try {
            TextView imageTitle = (TextView) view.findViewById(R.id.imtitle);
            // The heading is one unit below Sizes.textDataSize and the date label three below, so
            // the date reads smaller.
            imageTitle.setTextSize(Sizes.textDataSize - 1);
            imageTitle = (TextView) view.findViewById(R.id.lbldatetime);
            imageTitle.setTextSize(Sizes.textDataSize - 3);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(settextsizes):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

        } catch (Exception ex) {
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    private class DownloadSensexDateTime extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... args) {
            String result = "";
            result = getSensexData();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                fillSensex(result);
            } catch (Exception e) {

            }
        }
    }

    private String getSensexData() {
        Fetch json = new Fetch();
        String result = json.getSensex();
        return result;
    }

    private void fillSensex(String data)
    {
        // A null reply leaves the label unchanged.
        if(data == null) return;
        try {
            // Field 5 holds the display text and field 6 the market status. For "a@b@c@d@e@X@0"
            // the label becomes "X | " followed by the marketsopen string; status "1" uses
            // marketspreopen, "2" marketsclose, and any other value leaves the label unchanged.
            String[] valueSplit = data.split("@");
            String dis = "";
            // Replies with five or fewer fields are ignored.
            if (valueSplit.length > 5) {
                dis = valueSplit[5];
                String status = valueSplit[6];
                if(status.equals("2"))
                {
                    String marketClose = getResources().getString(R.string.marketsclose);
                    lbldatetime.setText(dis + " | " + marketClose);
                }
                else if(status.equals("1"))
                {
                    String marketPreOpen = getResources().getString(R.string.marketspreopen);
                    lbldatetime.setText(dis + " | " + marketPreOpen);
                }
                else if(status.equals("0"))
                {
                    String marketopen = getResources().getString(R.string.marketsopen);
                    lbldatetime.setText(dis + " | " + marketopen);
                }
            }

        } catch (Exception ex) {
            Log.e(App.TAG, "Error(CorporateFragment.fillSensex):" + Utilities.printErrorStack(ex));
        }
    }

    /**
     * Maps a page index to its tab title; positions outside 0 to 3 fall back to the announcement
     * title.
     */
    private String geCurrencyTabName(int position) {
        switch (position) {
            case 0:
                return getString(R.string.lbl_corporates_announcement);
            case 1:
                return getString(R.string.lbl_corporates_actions);
            case 2:
                return getString(R.string.lbl_corporates_results_calendar);
            case 3:
                return getString(R.string.lbl_corporates_board_meetings);
        }
        return getString(R.string.lbl_corporates_announcement);
    }


    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Every page gets an empty "scrips" value, which CorporateAnnFragment reads as a
            // request for all companies rather than one scrip.
            args.putString("scrips","");
            Fragment fragment = CorporatesPlaceholder.newInstance(position);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
            return geCurrencyTabName(position);
        }
        @Override
        public int getCount() {
            // Four pages, matching the four titles in geCurrencyTabName and the four analytics
            // cases.
            return 4;
        }
    }

}
