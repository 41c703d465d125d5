/*
 * Builds the investor-services Fragment for an index and attaches a Bundle of arguments to it. For
 * indices up to 5, a localized title is looked up from the home activity's string resources and
 * stored under "fragName". Index 100 gives a web-view Fragment, and every other index gives the
 * investor-services Fragment with the bundle unchanged.
 */
package com.mellero.bse.mobile.placeholder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.fragments.IPFWebviewForURLs;
import com.mellero.bse.mobile.fragments.InvestorServicesFragment;
import com.mellero.bse.mobile.utility.Utilities;

public class IPFPlaceholder {

    /**
     * The caller's bundle, or a new one when null is passed, is passed to setArguments on the
     * Fragment in every branch, so keys the caller put in it reach the Fragment.
     */
    public static Fragment getFragment( int fragmentIx, Bundle frBundle ) {
        Fragment fragment = null;

        if ( frBundle == null ) {
            frBundle = new Bundle();
        }

        try{
            // This test also catches negative indices. For those, getFragmentTitle falls to its
            // default, so "fragName" is set to an empty string.
            if ( fragmentIx <= 5)
            {
                frBundle.putString("fragName", getFragmentTitle(fragmentIx));
                fragment = new InvestorServicesFragment();
            }
            else if ( fragmentIx == 100)
                fragment = new IPFWebviewForURLs();
            else
                fragment = new InvestorServicesFragment();

            // If a title lookup throws, this line is skipped, the catch logs the error, and null
            // is returned.
            fragment.setArguments(frBundle);

        }catch(Exception e){
            Log.e(App.TAG,"Error(IPFPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }

    /**
     * Reads labels through App.homeActivity, so that activity must be set before an index 0–5 is
     * requested. For example, index 2 yields the lbl_investor_complaints string.
     */
    private static String getFragmentTitle(int fragmentIx) {
        String fragTitle = "";
        Activity activityBase = App.homeActivity;
        switch (fragmentIx) {
            case 0:
                fragTitle = activityBase.getString(R.string.lbl_ipf_investor_services);
                break;
            case 1:
                fragTitle = activityBase.getString(R.string.lbl_investor_guide);
                break;
            case 2:
                fragTitle = activityBase.getString(R.string.lbl_investor_complaints);
                break;
            case 3:
                fragTitle = activityBase.getString(R.string.lbl_arbitration);
                break;
            case 4:
                fragTitle = activityBase.getString(R.string.lbl_regulatory);
                break;
            case 5:
                fragTitle = activityBase.getString(R.string.lbl_dissemination_Board);
                break;

            default:
                fragTitle = "";
        }
        return  fragTitle;
    }
}
