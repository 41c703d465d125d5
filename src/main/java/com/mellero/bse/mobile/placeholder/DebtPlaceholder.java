package com.mellero.bse.mobile.placeholder;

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

public
class DebtPlaceholder {
    public DebtPlaceholder() {

    }

    /**
     * This method is used to return new object of Debt section
     *
     * @param position position of the debt tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position)
    {
        // Delegates to getFragment; each call builds a new fragment.
        return getFragment(position);
    }

    /**
     * This method is used to return new object of Debt section
     *
     * @param position position of the debt tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment getFragment(int position)
    {
        Fragment fragment = null;
        try {
            // Positions 0..6 each map to one fragment; any other value, including negatives,
            // repeats position 0, the market summary. Reordering these cases changes which
            // fragment every later position yields.
            switch (position)
            {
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
                default:
                    fragment = new DebtMarketSummaryFragment();
                    break;
            }
        }
        catch (Exception e) {
            // A constructor failure is only logged; the method then returns null, so callers must
            // handle null.
            Log.e(App.TAG,"Error(DerivativesPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
