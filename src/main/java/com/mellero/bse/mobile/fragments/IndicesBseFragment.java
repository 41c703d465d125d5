/*
 * Hosts a tabbed pager of index lists and keeps the selected tab in the last entry of
 * App.BackStack so it can be restored. onCreateView takes the start tab from the "tabPos"
 * argument, or from that back-stack entry when there are no arguments. It then builds the pager
 * with SectionsPagerAdapter and ties the TabLayout to it. Tab selections write their position back
 * to the same entry. onDestroy posts the String "IndicesBseFragment" on EventBus, which
 * IndicesBseSensexFragment.onDestroyFragment receives to leave its stream channel.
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

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.placeholder.BseIndicesPlaceholder;
import com.mellero.bse.mobile.utility.Utilities;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;

import org.greenrobot.eventbus.EventBus;

public class IndicesBseFragment extends Fragment {

    /**
     * Position of the most recently selected tab; only the tab listener writes it.
     */
    int selPos = 0;

    public IndicesBseFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bse_indices, container, false);
        try{
            int childTabPos=0;
            try {
                Bundle bundle = this.getArguments();
                if(bundle!=null) {
                    // Bundle.getInt returns 0 when "tabPos" is missing, so arguments without that
                    // key start on the first tab.
                    childTabPos = bundle.getInt("tabPos");
                }else{
                    childTabPos = App.BackStack.lastElement().childTabPos;
                }
            }catch(Exception ex){
                // If reading the start tab throws, the back-stack entry is tried again; if that
                // also throws, the outer catch logs it and the view is returned with no pager set
                // up.
                childTabPos = App.BackStack.lastElement().childTabPos;
                ex.printStackTrace();
            }

            SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            ViewPager mViewPager = (ViewPager)rootView.findViewById(R.id.container);
            mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
            mViewPager.setAdapter(mSectionsPagerAdapter);

            TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.tabs);
            // Set before setupWithViewPager so the tabs take their selection from the pager; with
            // getCount at 1, ViewPager clamps any stored position above 0 to page 0.
            mViewPager.setCurrentItem(childTabPos);
            tabLayout.setupWithViewPager(mViewPager);

            App.sendFirebaseAnalytics("S&P Bse Indices");

             // Added after setupWithViewPager, so the selection made during setup is not written
             // back; later selections and reselections store the tab index in the last back-stack
             // entry, if there is one.
             tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if(!App.BackStack.isEmpty()){
                        App.BackStack.lastElement().childTabPos = tab.getPosition();
                    }
                    selPos = tab.getPosition();
                    try{
                        switch (selPos) {
                            case 0:
                                App.sendFirebaseAnalytics("S&P Bse Indices");
                                break;
                            case 1:
                                App.sendFirebaseAnalytics("S&P Bse Indices");
                                break;
                        }
                    }catch (Exception e){
                        Log.e(App.TAG,"Error(IndicesBseFragment.sendGA):"+e.getMessage());
                    }
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if(!App.BackStack.isEmpty()){
                        App.BackStack.lastElement().childTabPos = tab.getPosition();
                    }
                }
            });
        }catch (Exception e){
            Log.e(App.TAG,"Error(IndicesBseFragment)"+Utilities.printErrorStack(e));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Posted as a sticky String; IndicesBseSensexFragment.onDestroyFragment receives it on
            // the main thread, and only this exact text makes it emit leaveChannel and close its
            // socket.
            EventBus.getDefault().postSticky("IndicesBseFragment");
        }catch (Exception ex){
            Log.e(App.TAG, "Error(onDestroy):" + ex.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BseIndicesPlaceholder.newInstance(position);
        }

        @Override
        public int getCount() {
            // With one page, the pager asks getItem and getPageTitle only for position 0.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getBseIndicesTabName(position);
        }
    }

    /**
     * Maps a page position to its tab label: 0 to lbl_bse_indices, 1 to lbl_bse_cmie_indices, and
     * any other value back to lbl_bse_indices.
     */
    private String getBseIndicesTabName(int pos) {
        switch (pos) {
            case 0:
                return getResources().getString(R.string.lbl_bse_indices);
            case 1:
                return getResources().getString(R.string.lbl_bse_cmie_indices);
        }
        return getResources().getString(R.string.lbl_bse_indices);
    }
}
