package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.CommodityMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.CommodityMarketWatchFragment;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * Maps commodity tab positions to fragments: 0 market watch, 1 market summary.
 */
public
class CommodityPlaceholder {
    public CommodityPlaceholder() {

    }

    /**
     * This method is used to return new object of Commodity section
     *
     * @param position position of the commodity tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position)
    {
        return getFragment(position);
    }

    /**
     * This method is used to return new object of Commodity section
     *
     * @param position position of the commodity tab for instantiating respective fragment.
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
                    fragment = new CommodityMarketWatchFragment();
                    break;
                case 1:
                    fragment = new CommodityMarketSummaryFragment();
                    break;
                default:
                    fragment = new CommodityMarketWatchFragment();
                    break;
            }
        }
        catch (Exception e) {
            // A constructor failure is logged and null returned, so callers must handle null.
            Log.e(App.TAG,"Error(CommodityPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
