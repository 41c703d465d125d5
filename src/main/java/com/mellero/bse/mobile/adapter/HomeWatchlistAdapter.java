/*
 * Splits an array of strings into pages of six for a pager. getCount works out the number of
 * pages, and getItem copies the slice for one page into the arguments of a new fragment along with
 * the page index.
 */
package com.mellero.bse.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.HomeWatchlistItemFragment;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Arrays;

public class HomeWatchlistAdapter extends FragmentStatePagerAdapter {
    private int count = 0;
    private String[] sortCustomData;

    public HomeWatchlistAdapter(FragmentManager fm, String[] sortCustomData) {
        super(fm);
        this.sortCustomData = sortCustomData;
    }

    @Override
    public int getCount() {
        try {
            // Ceiling division by six: 12 items give 2 pages, 14 give 3 and an empty array gives
            // 0. If the array is null, the exception is logged and the last computed count,
            // initially 0, is returned.
            if (sortCustomData.length % 6 == 0) {
                this.count = sortCustomData.length / 6;
            } else {
                this.count = (sortCustomData.length / 6) + 1;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeWatchlistAdapter):" + Utilities.printErrorStack(e));
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            String[] array = null;
            int length = sortCustomData.length;
            int startRange = position * 6;
            int endRange = (position * 6) + 6;
            // Only the last page can be short: for 14 items at position 2 the start is 12 and the
            // end is 18, which is past 14, so only elements 12 and 13 are copied.
            if (length >= endRange)
                array = Arrays.copyOfRange(sortCustomData, (startRange), endRange);
            else
                array = Arrays.copyOfRange(sortCustomData, (startRange), (sortCustomData.length));
            Bundle bundle = new Bundle();
            bundle.putStringArray("scrips", array);
            bundle.putInt("position", position);
            fragment = new HomeWatchlistItemFragment();
            fragment.setArguments(bundle);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeWatchlistAdapter):" + Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
