/*
 * Builds the Fragment for one tab of an index's detail screen. Tab 0 shows scrips, 1 the overview,
 * 2 turnover and 3 contribution. An unknown tab index gives the overview rather than the first
 * tab. Each call creates a new instance, and a constructor exception is logged and yields null.
 */
package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.IndicesInfoContributionFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoOverViewFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoScripsFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoTurnoverFragment;
import com.mellero.bse.mobile.utility.Utilities;

public class IndicesInfoPlaceholder {
    /**
     * rvIx is passed through unchanged as the tab code, so tab order in the caller must match the
     * switch cases.
     */
    public static Fragment newInstance(int rvIx) {
        Fragment returnFragment = getFragment(rvIx);
        return  returnFragment;
    }

    public static Fragment getFragment(int fragmentIx){
        Fragment fragment = null;

        try{
            switch (fragmentIx) {
                case 0:
                    fragment = new IndicesInfoScripsFragment();
                    break;
                case 1:
                    fragment = new IndicesInfoOverViewFragment();
                    break;
                case 2:
                    fragment = new IndicesInfoTurnoverFragment();
                    break;
                case 3:
                    fragment = new IndicesInfoContributionFragment();
                    break;
                // The fallback is tab 1's overview, not tab 0. A bad index therefore shows the
                // overview while the tab bar may highlight something else.
                default:
                    fragment = new IndicesInfoOverViewFragment();
            }
        }catch(Exception e){
            Log.e(App.TAG,"Error(IndicesInfoPlaceholder):"+Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
