package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.IndicesBseCmieFragment;
import com.mellero.bse.mobile.fragments.IndicesBseSensexFragment;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * This class is placeholder for indices section in bse tab
 */
public
class BseIndicesPlaceholder
{

    public
    BseIndicesPlaceholder()
    {
    }

    /**
     * This method is used to return new object of Indices section in bse tab
     *
     * @param position position of the indices tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position)
    {
        // Delegates to getFragment; each call builds a new fragment.
        return getFragment(position);
    }

    /**
     * This method is used to return new object of Indices section in bse tab
     *
     * @param position position of the indices tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment getFragment(int position)
    {
        Fragment fragment = null;
        try {
            // Any position other than 1, including negatives, yields the Sensex fragment.
            switch (position)
            {
                case 0:
                    fragment = new IndicesBseSensexFragment();
                	break;
            	case 1:
            		fragment = new IndicesBseCmieFragment();
            		break;
                default:
                    fragment = new IndicesBseSensexFragment();
                    break;
            }
        }
        catch (Exception e) {
            // If a constructor throws, the error is only logged and null is returned.
            Log.e(App.TAG,"Error(BseIndicesPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
