/*
 * Supplies a fixed number of heat map pages to a pager, creating a new fragment for each one and
 * passing it its page number as an argument.
 */
package com.mellero.bse.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.HomeSensexheatMapItemFragment;
import com.mellero.bse.mobile.utility.Utilities;

public class HomeSensexHeatMapAdapter extends FragmentStatePagerAdapter {
    private int count = 0;
    public HomeSensexHeatMapAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        // The page count is fixed when the adapter is built; getCount returns it unchanged.
        this.count = count;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            Bundle bundle = new Bundle();
            // Page numbers are one-based, so the page at pager position 0 receives 1.
            bundle.putInt("position", position + 1);
            fragment = new HomeSensexheatMapItemFragment();
            fragment.setArguments(bundle);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeSensexHeatMapAdapter):" + Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
