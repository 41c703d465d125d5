/*
 * Builds the fragment for one tab of a quote screen, first choosing the tab set by instrument type
 * and then the tab by position. newInstance compares tabKey against four fixed keys and passes the
 * position to the matching inner builder, sending every unmatched key to the equity builder. Each
 * builder creates a new fragment per call and sends out-of-range positions to
 * GetQStockTradingFragment. The sets differ in length and order, so the same position can mean
 * different fragments for different keys.
 */
package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.BulkBlockFragment;
import com.mellero.bse.mobile.fragments.CorporateActionFragment;
import com.mellero.bse.mobile.fragments.CorporateAnnFragment;
import com.mellero.bse.mobile.fragments.DebtGetQuoteOtherInfoFragment;
import com.mellero.bse.mobile.fragments.GetQResultsFragment;
import com.mellero.bse.mobile.fragments.GetQStockTradingFragment;
import com.mellero.bse.mobile.fragments.SHPFragment;
import com.mellero.bse.mobile.fragments.TechnicalFragment;
import com.mellero.bse.mobile.fragments.VotingResultsFragment;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * This class is placeholder for Get Quote section
 */
public
class GetQuotePlaceholder
{

    public
    GetQuotePlaceholder()
    {
    }

    /**
     * This method is used to return new object of Get Quote section
     *
     * @param position position of the get quote tab for instantiating respective fragment.
     * @param tabKey type of the instrument ("EQ", "ETF", "MF" or "DEBT"), any other value is treated as "EQ"
     * @return Fragment Object
     */
    public static
    Fragment newInstance(int position, String tabKey) {
        Fragment fragment = null;


        // tabKey must be non-null because equals is called on it, and the match is case-sensitive,
        // so "etf" is handled as equity.
        if (tabKey.equals("EQ"))
            fragment = getInnerEquityFragment(position);
        else if (tabKey.equals("ETF"))
            fragment = getInnerETFFragment(position);
        else if (tabKey.equals("MF"))
            fragment = getInnerMFFragment(position);
        else if (tabKey.equals("DEBT"))
            fragment = getInnerDEBTFragment(position);
        else
            fragment = getInnerEquityFragment(position);

        return fragment;
    }

    /**
     * Eight tabs, positions 0 to 7; only this set includes GetQResultsFragment, at position 2.
     */
    public static
    Fragment getInnerEquityFragment(int position)
    {
        Fragment fragment = null;
        try {
            switch (position)
            {
                case 0:
                    fragment = new GetQStockTradingFragment();
                    break;
                case 1:
                    fragment = new CorporateAnnFragment();
                    break;
                case 2:
                    fragment = new GetQResultsFragment();
                    break;
                case 3:
                    fragment = new SHPFragment();
                    break;
                case 4:
                    fragment = new CorporateActionFragment();
                    break;
                case 5:
                    fragment = new VotingResultsFragment();
                    break;
                case 6:
                    fragment = new BulkBlockFragment();
                    break;
                case 7:
                    fragment = new TechnicalFragment();
                    break;
                default:
                    fragment = new GetQStockTradingFragment();
                    break;
            }
        }
        catch (Exception e) {
            // A constructor failure is logged and null is returned, because fragment is assigned
            // only after construction succeeds.
            Log.e(App.TAG,"Error(GetQuotePlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }

    /**
     * Seven tabs: the equity order without GetQResultsFragment, so every tab after position 1
     * moves down by one; position 2 gives SHPFragment here but GetQResultsFragment for equity.
     */
    public static
    Fragment getInnerETFFragment(int position)
    {
        Fragment fragment = null;
        try {
            switch (position)
            {
                case 0:
                    fragment = new GetQStockTradingFragment();
                    break;
                case 1:
                    fragment = new CorporateAnnFragment();
                    break;
                case 2:
                    fragment = new SHPFragment();
                    break;
                case 3:
                    fragment = new CorporateActionFragment();
                    break;
                case 4:
                    fragment = new VotingResultsFragment();
                    break;
                case 5:
                    fragment = new BulkBlockFragment();
                    break;
                case 6:
                    fragment = new TechnicalFragment();
                    break;
                default:
                    fragment = new GetQStockTradingFragment();
                    break;
            }
        }
        catch (Exception e) {
            Log.e(App.TAG,"Error(GetQuotePlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }

    /**
     * Four tabs, 0 to 3: trading, CorporateAnnFragment, CorporateActionFragment and
     * TechnicalFragment. Position 4, valid in the equity and ETF sets, falls to the default
     * trading fragment here.
     */
    public static
    Fragment getInnerMFFragment(int position)
    {
        Fragment fragment = null;
        try {
            switch (position)
            {
                case 0:
                    fragment = new GetQStockTradingFragment();
                    break;
                case 1:
                    fragment = new CorporateAnnFragment();
                    break;
                case 2:
                    fragment = new CorporateActionFragment();
                    break;
                case 3:
                    fragment = new TechnicalFragment();
                    break;
                default:
                    fragment = new GetQStockTradingFragment();
                    break;
            }
        }
        catch (Exception e) {
            Log.e(App.TAG,"Error(GetQuotePlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }

    /**
     * Four tabs with DebtGetQuoteOtherInfoFragment at position 1, which pushes
     * CorporateAnnFragment to position 2. Position 1 therefore builds a different fragment here
     * than in the other three sets.
     */
    public static
    Fragment getInnerDEBTFragment(int position)
    {
        Fragment fragment = null;
        try {
            switch (position)
            {
                case 0:
                    fragment = new GetQStockTradingFragment();
                    break;
                case 1:
                    fragment = new DebtGetQuoteOtherInfoFragment();
                    break;
                case 2:
                    fragment = new CorporateAnnFragment();
                    break;
                case 3:
                    fragment = new TechnicalFragment();
                    break;
                default:
                    fragment = new GetQStockTradingFragment();
                    break;
            }
        }
        catch (Exception e) {
            Log.e(App.TAG,"Error(GetQuotePlaceholder):"+ Utilities.printErrorStack(e));
        }
        return fragment;
    }
}
