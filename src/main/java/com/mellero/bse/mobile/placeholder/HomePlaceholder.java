/*
 * Turns a menu position into a newly created screen Fragment in two steps. newInstance looks up
 * the position in a caller-supplied list of screen codes, and getFragment switches on that code.
 * Codes 0–19 name the main sections, and the three-digit codes (101–103, 201–209, 701, 801,
 * 901–903, 900) name inner or detail screens. Each call builds a fresh Fragment, and no state is
 * kept between calls.
 */
package com.mellero.bse.mobile.placeholder;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.fragments.CommodityFragment;
import com.mellero.bse.mobile.fragments.CorporatesFragment;
import com.mellero.bse.mobile.fragments.CurrencyFragment;
import com.mellero.bse.mobile.fragments.DebtCorpNsdRstDetailsFragment;
import com.mellero.bse.mobile.fragments.DebtDetailsFragment;
import com.mellero.bse.mobile.fragments.DebtFragment;
import com.mellero.bse.mobile.fragments.DebtGSECDetailsFragment;
import com.mellero.bse.mobile.fragments.DerivativesFragment;
import com.mellero.bse.mobile.fragments.ETFFragment;
import com.mellero.bse.mobile.fragments.EditWatchPortFragment;
import com.mellero.bse.mobile.fragments.EquityFragment;
import com.mellero.bse.mobile.fragments.GetComQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetCurrQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetDeriQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetQuoteFragment;
import com.mellero.bse.mobile.fragments.GetQuoteInnerFragment;
import com.mellero.bse.mobile.fragments.HeatmapAllFragment;
import com.mellero.bse.mobile.fragments.HomeFragment;
import com.mellero.bse.mobile.fragments.IPFFragment;
import com.mellero.bse.mobile.fragments.IPOOFSFragment;
import com.mellero.bse.mobile.fragments.IRDFragment;
import com.mellero.bse.mobile.fragments.IndicesBseFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoFragment;
import com.mellero.bse.mobile.fragments.ListingFragment;
import com.mellero.bse.mobile.fragments.MarketStasticsFragment;
import com.mellero.bse.mobile.fragments.MarketTurnoverFragment;
import com.mellero.bse.mobile.fragments.NoticesFragment;
import com.mellero.bse.mobile.fragments.NoticesSearchFragment;
import com.mellero.bse.mobile.fragments.NotificationFragment;
import com.mellero.bse.mobile.fragments.PortfolioInnerFragment;
import com.mellero.bse.mobile.fragments.PortfolioSummaryFragment;
import com.mellero.bse.mobile.fragments.SMEFragment;
import com.mellero.bse.mobile.fragments.WatchlistFragment;
import com.mellero.bse.mobile.fragments.WebviewForURLs;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;

public class HomePlaceholder {
    /**
     * sectionNumber is an index into hmArr, not a screen code, so reordering hmArr changes which
     * screen a position opens. For example, hmArr = [0, 17, 18] with sectionNumber 1 gives code 17
     * and so a WatchlistFragment. An index outside hmArr, or a null entry being unboxed, throws
     * here, outside getFragment's try block.
     */
    public static Fragment newInstance(int sectionNumber, ArrayList<Integer> hmArr) {
        Fragment returnFragment = getFragment(hmArr.get(sectionNumber));
        return  returnFragment;
    }

    /**
     * Returns a new Fragment for the code, or HomeFragment when no case matches. It returns null
     * only if a constructor throws, because the catch block logs the error and leaves fragment
     * unset.
     */
    public static Fragment getFragment(int fragmentIx){
        Fragment fragment = null;

        // Any exception from a Fragment constructor is caught and logged, so callers get null
        // rather than a crash.
        try{
            switch (fragmentIx) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new EquityFragment();
                    break;
                case 2:
                    fragment = new IndicesBseFragment();
                    break;
                // Codes 201–209 are not contiguous. 206 and 207 have no case and fall to the
                // default HomeFragment.
                case 201:
                    fragment = new IndicesInfoFragment();
                    break;
                case 202:
                    fragment = new GetQuoteInnerFragment();
                    break;
                case 203:
                    fragment = new GetDeriQStockTradingFragment();
                    break;
                case 204:
                    fragment = new WebviewForURLs();
                    break;
                case 208:
                    fragment = new HeatmapAllFragment();
                    break;
                case 101:
                    fragment = new GetQuoteFragment();
                    break;
                case 209:
                    fragment = new NoticesSearchFragment();
                    break;
                case 900:
                    fragment = new NotificationFragment();
                    break;
                case 901:
                    fragment = new DebtDetailsFragment();
                    break;
                case 902:
                    fragment = new DebtGSECDetailsFragment();
                    break;
                case 903:
                    fragment = new DebtCorpNsdRstDetailsFragment();
                    break;
                // Code 3 builds the same IndicesInfoFragment as code 201, so both codes open the
                // same screen type.
                case 3:
                    fragment = new IndicesInfoFragment();
                    break;
                case 4:
                    fragment = new SMEFragment();
                    break;
                case 5:
                    fragment = new DerivativesFragment();
                    break;
                case 6:
                    fragment = new CurrencyFragment();
                    break;
                case 7:
                    fragment = new CommodityFragment();
                    break;
                case 8:
                    fragment = new IRDFragment();
                    break;
                case 9:
                    fragment = new ETFFragment();
                    break;
                case 10:
                    fragment = new DebtFragment();
                    break;
                case 11:
                    fragment = new CorporatesFragment();
                    break;
                case 12:
                    fragment = new MarketStasticsFragment();
                    break;
                case 13:
                    fragment = new MarketTurnoverFragment();
                    break;
                case 14:
                    fragment = new IPOOFSFragment();
                    break;
                case 15:
                    fragment = new ListingFragment();
                    break;
                case 16:
                    fragment = new NoticesFragment();
                    break;
                case 17:
                    fragment = new WatchlistFragment();
                    break;
                // 103 is handled next to the watchlist code 17, and 801 next to the portfolio code
                // 18. The order of cases does not affect which one matches.
                case 103:
                    fragment = new EditWatchPortFragment();
                    break;
                case 18:
                    fragment = new PortfolioSummaryFragment();
                    break;
                case 801:
                    fragment = new PortfolioInnerFragment();
                    break;
                case 19:
                    fragment = new IPFFragment();
                    break;
                case 701:
                    fragment = new GetComQStockTradingFragment();
                    break;
                case 205:
                    fragment = new GetCurrQStockTradingFragment();
                    break;
                // Unknown, negative or unlisted codes all open the home screen instead of
                // returning null.
                default:
                    fragment = new HomeFragment();
            }
        }catch(Exception e){
            Log.e(App.TAG,"Error(HomePlaceholder):"+Utilities.printErrorStack(e));
        }
        // Null here means construction failed, not that the code was unknown.
        return fragment;
    }
}
