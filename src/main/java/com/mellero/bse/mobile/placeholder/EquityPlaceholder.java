/*
 * Maps an equity tab position to a new fragment for that tab. newInstance hands the position
 * straight to getFragment, which builds a new fragment on each call for positions 0 to 4. Any
 * other value, negatives included, falls back to the same class as position 0.
 */
package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.Equity52WeekHighFragment;
import com.mellero.bse.mobile.fragments.Equity52WeekLowFragment;
import com.mellero.bse.mobile.fragments.EquityGainerFragment;
import com.mellero.bse.mobile.fragments.EquityLoserFragment;
import com.mellero.bse.mobile.fragments.EquityTopTurnoverFragment;
import com.mellero.bse.mobile.utility.Utilities;

public
class EquityPlaceholder
{
    public
    EquityPlaceholder()
    {
    }

    /**
     * This method is used to return new object of Equity section
     *
     * @param position position of the equity tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position)
    {
        // No caching: every call returns a newly constructed fragment.
        return getFragment(position);
    }

    public static
    Fragment getFragment(int position)
    {
        Fragment fragment = null;
        try {
            // Example: position 3 builds Equity52WeekHighFragment, while position 7 reaches
            // default and builds EquityGainerFragment, the same class as position 0.
            switch (position)
            {
                case 0:
                    fragment = new EquityGainerFragment();
                    break;
                case 1:
                    fragment = new EquityLoserFragment();
                    break;
                case 2:
                    fragment = new EquityTopTurnoverFragment();
                    break;
                case 3:
                    fragment = new Equity52WeekHighFragment();
                    break;
                case 4:
                    fragment = new Equity52WeekLowFragment();
                    break;
                default:
                    fragment = new EquityGainerFragment();
                    break;
            }
        }
        catch (Exception e) {
            // If a constructor throws, the error is logged and fragment is still null, so callers
            // can receive null.
            Log.e(App.TAG,"Error(EquityPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
