/*
 * Gives a ViewPager a fixed number of HomeIndicesItemFragment pages, each told its 1-based page
 * number through the "position" argument.
 */
package com.mellero.bse.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.HomeIndicesItemFragment;
import com.mellero.bse.mobile.utility.Utilities;

public class HomeIndicesAdapter extends FragmentStatePagerAdapter {
    private int count = 0;

    public HomeIndicesAdapter(FragmentManager fm, int _count) {
        super(fm);
        // The count is fixed here; the pager asks getItem for indexes 0 to count-1.
        count = _count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        HomeIndicesItemFragment adpter = null;
        try {
            Bundle data = new Bundle();
            // Stored one higher than the pager index, so page 0 receives 1.
            data.putInt("position", position + 1);
            adpter = new HomeIndicesItemFragment();
            adpter.setArguments(data);

        } catch (Exception ex) {
            Log.e(App.TAG, "Error(HomeIndicesAdapter):" + Utilities.printErrorStack(ex));
        }
        // Null is returned if building the fragment throws.
        return adpter;
    }
}
