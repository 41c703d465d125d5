package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.CorporateActionFragment;
import com.mellero.bse.mobile.fragments.CorporateAnnFragment;
import com.mellero.bse.mobile.fragments.CorporatesBoardMeetingsFragment;
import com.mellero.bse.mobile.fragments.CorporatesResultsCalendarFragment;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * This class is placeholder for Corporates section
 */
public
class CorporatesPlaceholder
{

    public
    CorporatesPlaceholder()
    {
    }

    /**
     * This method is used to return new object of Corporates section
     *
     * @param position position of the corporates tab for instantiating respective fragment.
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position)
    {
        // Only public entry point, since getFragment is private in this class.
        return getFragment(position);
    }

    /**
     * This method is used to return new object of Corporates section
     *
     * @param position position of the corporates tab for instantiating respective fragment.
     * @return Fragment Object
     */
    private static
    Fragment getFragment(int position)
    {
        Fragment fragment = null;
        try {
            // Positions 0..3 each map to one fragment; any other value, including negatives, gives
            // the announcements fragment, same as 0.
            switch (position)
            {
                case 0:
                    fragment = new CorporateAnnFragment();
                    break;
                case 1:
                    fragment = new CorporateActionFragment();
                    break;
            	case 2:
            		fragment = new CorporatesResultsCalendarFragment();
            		break;
                case 3:
                    fragment = new CorporatesBoardMeetingsFragment();
                    break;
                default:
                    fragment = new CorporateAnnFragment();
                    break;
            }
        }
        catch (Exception e) {
            // Constructor failures are only logged; the method then returns null.
            Log.e(App.TAG,"Error(CorporatesPlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
