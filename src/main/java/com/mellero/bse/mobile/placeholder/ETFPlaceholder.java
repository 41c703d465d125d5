package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.ETFMktSumFragment;
import com.mellero.bse.mobile.fragments.ETFMktWatchFragment;
import com.mellero.bse.mobile.utility.Utilities;

public
class ETFPlaceholder {
    public ETFPlaceholder() {
    }

    /**
     * This method is used to return new object of ETF section
     *
     * @param position position of the ETF tab for instantiating respective fragment.
     * @param searchIndexTitle not used
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position, TextView searchIndexTitle)
    {
        // searchIndexTitle is ignored; only position selects the fragment.
        return getFragment(position);
    }

    private static Fragment getFragment(int position)
    {

        Fragment fragment = null;
        try {
            // Positions outside 0..1 fall back to the market watch fragment.
            switch (position)
            {
                case 0:
                    fragment = new ETFMktWatchFragment();
                    break;
                case 1:
                    fragment = new ETFMktSumFragment();
                    break;
                default:
                    fragment = new ETFMktWatchFragment();
                    break;
            }
        }
        catch (Exception e) {
            // A constructor failure is logged and null returned.
            Log.e(App.TAG,"Error(ETFPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
