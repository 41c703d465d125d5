package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.DerivativeMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.DerivativeMarketWatchFragment;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * Maps derivatives tab positions to fragments: 0 market watch, 1 market summary.
 */
public
class DerivativesPlaceholder {
    public DerivativesPlaceholder() {

    }

    /**
     * This method is used to return new object of Derivatives section
     *
     * @param position position of the derivatives tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position)
    {
        return getFragment(position);
    }

    /**
     * This method is used to return new object of Derivatives section
     *
     * @param position position of the derivatives tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment getFragment(int position)
    {
        Fragment fragment = null;
        try {
            // Positions outside 0..1, including negatives, fall back to the market watch fragment.
            switch (position)
            {
                case 0:
                    fragment = new DerivativeMarketWatchFragment();
                    break;
                case 1:
                    fragment = new DerivativeMarketSummaryFragment();
                    break;
                default:
                    fragment = new DerivativeMarketWatchFragment();
                    break;
            }
        }
        catch (Exception e) {
            // A constructor failure is logged and null returned, so callers must handle null.
            Log.e(App.TAG,"Error(DerivativesPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
