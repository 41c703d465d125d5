/*
 * Maps a tab index to a new debt-market fragment. Indices 0 to 6 each create one of seven fragment
 * classes, in the order of the switch cases. Any other index, negative or above 6, falls back to
 * DebtMarketSummaryFragment, the same as 0. Every call builds a new instance, and nothing is
 * cached.
 */
package com.mellero.bse.mobile.adapter;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.DebtCorpBondsOTCTreadsFragment;
import com.mellero.bse.mobile.fragments.DebtCorpNSDRSTFragment;
import com.mellero.bse.mobile.fragments.DebtEBPFragment;
import com.mellero.bse.mobile.fragments.DebtGsecFragment;
import com.mellero.bse.mobile.fragments.DebtMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.DebtRetailCorpFragment;
import com.mellero.bse.mobile.fragments.DebtRetailGovBondsFragment;
import com.mellero.bse.mobile.utility.Utilities;

public class DebtPlaceholder {
    /**
     * Delegates to getFragment with the same index, so both methods return the same kind of
     * fragment.
     */
    public static Fragment newInstance(int index) {
        return getFragment(index);
    }

    public static Fragment getFragment(int index) {
        Fragment fragment = null;

        // If a fragment constructor throws, the error is logged and null is returned, so callers
        // must handle a null fragment.
        try {
            switch (index) {

                case 0:
                    fragment = new DebtMarketSummaryFragment();
                    break;

                case 1:
                    fragment = new DebtCorpBondsOTCTreadsFragment();
                    break;

                case 2:
                    fragment = new DebtRetailCorpFragment();
                    break;

                case 3:
                    fragment = new DebtGsecFragment();
                    break;

                case 4:
                    fragment = new DebtRetailGovBondsFragment();
                    break;

                case 5:
                    fragment = new DebtCorpNSDRSTFragment();
                    break;

                case 6:
                    fragment = new DebtEBPFragment();
                    break;

                // For example, index 7 or -1 yields a DebtMarketSummaryFragment, the same as index
                // 0.
                default:
                    fragment = new DebtMarketSummaryFragment();
                    break;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(DerivativesPlaceholder):" + Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
