/*
 * Hosts the RumiTrade markets screen as a two-tab pager, news at position 0 and pulse at 1, with a
 * tab strip bound to it. The options menu's filter item flips feedFilter between 0 and 1, relabels
 * itself and calls loadStartingPulse on each news or pulse fragment that the fragment manager
 * holds at that moment.
 */
package com.mellero.bse.mobile.rumitrade.markets;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.RumiTradeActivity;
import com.mellero.bse.mobile.rumitrade.markets.news.NewsFragment;
import com.mellero.bse.mobile.rumitrade.markets.pulse.PulseFragment;
import com.mellero.bse.mobile.utility.Utilities;

/**
 * The RumiTrade markets screen: the news feed and the pulse in two tabs. The menu's filter shows
 * either all events (feedFilter 0) or only the user's own (1).
 */
public class MarketsActivity extends RumiTradeActivity
        implements NewsFragment.OnFragmentInteractionListener, PulseFragment.OnFragmentInteractionListener {

    /**
     * Public state that only the filter item changes here; it starts at 0, all events.
     */
    public int feedFilter = 0;

    public MarketsActivity() {
        // Hands the bottom navigation item and the screen's layout to RumiTradeActivity.
        super(R.id.bottom_nav_markets, R.layout.activity_markets);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().setTitle(R.string.rumi_markets_title);
            ViewPager viewPager = (ViewPager) findViewById(R.id.markets_viewpager);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // FragmentPagerAdapter calls getItem only for a position that has no fragment
                    // yet, so each tab's fragment is created once and then reused.
                    return position == 0 ? new NewsFragment() : new PulseFragment();
                }

                @Override
                public int getCount() {
                    // Fixed at two pages; getItem and getPageTitle treat every position other than
                    // 0 as the pulse tab.
                    return 2;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return getString(position == 0 ? R.string.rumi_tab_news : R.string.rumi_tab_pulse);
                }
            });
            ((TabLayout) findViewById(R.id.markets_tabs)).setupWithViewPager(viewPager);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(MarketsActivity.onCreate):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.markets_menu, menu);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(MarketsActivity.onCreateOptionsMenu):" + Utilities.printErrorStack(e));
        }
        // Returning true shows the menu even when inflating it failed and it is empty.
        return true;
    }

    /** The filter item switches between all events and the user's own, and reloads both tabs. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.markets_filter) {
                // Flips 0 to 1 and 1 to 0; no other value is ever set here.
                feedFilter = feedFilter == 0 ? 1 : 0;
                // The title names the other choice: at 0, with all events shown, it offers the
                // user's own; at 1 it offers all.
                item.setTitle(feedFilter == 0 ? R.string.rumi_filter_own : R.string.rumi_filter_all);
                // Only fragments the manager holds now are reloaded; the check by type skips any
                // other fragment it holds.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof NewsFragment) {
                        ((NewsFragment) fragment).loadStartingPulse();
                    } else if (fragment instanceof PulseFragment) {
                        ((PulseFragment) fragment).loadStartingPulse();
                    }
                }
                // Consumes the tap; every other item, and the filter item when an exception was
                // caught, falls through to the superclass.
                return true;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(MarketsActivity.onOptionsItemSelected):" + Utilities.printErrorStack(e));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
