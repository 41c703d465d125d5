/*
 * Maps a tab index to a new Fragment for the IRD screens: 0 gives the market-watch view and 1
 * gives the market summary. Any other index also gives market watch, and a constructor failure is
 * logged and returns null.
 */
package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.IRDMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.IRDMarketWatchFragment;
import com.mellero.bse.mobile.utility.Utilities;

public class IRDPlaceholder {
    /**
     * The section number is used directly as the switch value. Unlike HomePlaceholder, no lookup
     * table is involved.
     */
    public static Fragment newInstance(int sectionNumber) {
        Fragment returnFragment = getFragment(sectionNumber);
        return  returnFragment;
    }

    public static Fragment getFragment(int fragmentIx){
        Fragment fragment = null;

        try{
            switch (fragmentIx) {
                case 0:
                    fragment = new IRDMarketWatchFragment();
                    break;
                case 1:
                    fragment = new IRDMarketSummaryFragment();
                    break;
                // Out-of-range tab indices fall back to the same screen as tab 0.
                default:
                    fragment = new IRDMarketWatchFragment();
            }
        }catch(Exception e){
            Log.e(App.TAG,"Error(IRDPlaceholder):"+Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
