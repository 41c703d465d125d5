package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.CurrencyMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.CurrencyMarketWatchFragment;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * Maps currency tab positions to fragments: 0 market watch, 1 market summary.
 */
public
class CurrencyPlaceholder {
    public CurrencyPlaceholder() {

    }

    /**
     * This method is used to return new object of Currency section
     *
     * @param position position of the currency tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position)
    {
        return getFragment(position);
    }

    /**
     * This method is used to return new object of Currency section
     *
     * @param position position of the currency tab for instantiating respective fragment.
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
                    fragment = new CurrencyMarketWatchFragment();
                    break;
                case 1:
                    fragment = new CurrencyMarketSummaryFragment();
                    break;
                default:
                    fragment = new CurrencyMarketWatchFragment();
                    break;
            }
        }
        catch (Exception e) {
            // A constructor failure is logged and null returned, so callers must handle null.
            Log.e(App.TAG,"Error(CurrencyPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
