/*
 * Maps a tab index on the SME screen to a new Fragment: 0 gives market watch and 1 gives market
 * statistics. Any other index also gives market watch, and a constructor failure is logged and
 * returns null.
 */
package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.SMEMarketStatisticsFragment;
import com.mellero.bse.mobile.fragments.SMEMarketWatchFragment;
import com.mellero.bse.mobile.utility.Utilities;

public class SMEPlaceholder {
    /**
     * The section number is used directly as the switch code, with no translation.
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
                    fragment = new SMEMarketWatchFragment();
                    break;
                case 1:
                    fragment = new SMEMarketStatisticsFragment();
                    break;
                // Out-of-range indices show the same screen as tab 0.
                default:
                    fragment = new SMEMarketWatchFragment();
            }
        }catch(Exception e){
            Log.e(App.TAG,"Error(SMEPlaceholder):"+Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
