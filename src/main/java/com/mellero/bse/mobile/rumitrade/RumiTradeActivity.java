/*
 * Base activity for the RumiTrade screens, which share a toolbar and a bottom navigation bar. A
 * subclass passes its layout and the menu id of its own tab. onCreate inflates the layout, reads
 * the stored user id and marks that tab as selected. Taps on other tabs start the matching
 * activity. Tapping this screen's own tab does nothing.
 */
package com.mellero.bse.mobile.rumitrade;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mellero.bse.mobile.App;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.rumitrade.baskets.BasketActivity;
import com.mellero.bse.mobile.rumitrade.chatbot.RoboTalkActivity;
import com.mellero.bse.mobile.rumitrade.markets.MarketsActivity;
import com.mellero.bse.mobile.utility.Utilities;

public class RumiTradeActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Simple class name, meant for use as a log tag.
     */
    public static final String LOG_TAG = RumiTradeActivity.class.getSimpleName();

    /**
     * The Shared Prefs for my App
     */
    protected SharedPreferences sharedPreferences;
    /**
     * Bound in onCreate from R.id.account_navigation, so the layout given by layoutID must contain
     * that view.
     */
    protected BottomNavigationView bottomNavigationView;
    /**
     * Layout resource inflated by onCreate as the whole content view.
     */
    protected final int layoutID;
    /**
     * Menu item id of the tab this activity represents. It is used to select that tab on start and
     * to ignore taps on it.
     */
    protected final int skipID;

    /**
     * Null until some other code has stored "rumitradeUserID" in default SharedPreferences.
     */
    public String rumitradeUserID;

    /**
     * Android creates activities through a no-argument constructor, so each subclass must provide
     * one that calls this with its fixed ids.
     */
    public RumiTradeActivity(int skipID, int layoutID) {
        super();
        this.skipID = skipID;
        this.layoutID = layoutID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(layoutID);

        try{
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(RumiTradeActivity.this);

            rumitradeUserID = sharedPreferences.getString("rumitradeUserID", null);

            bottomNavigationView = findViewById(R.id.account_navigation);
            bottomNavigationView.setOnNavigationItemSelectedListener(this);
            // Selecting the tab in code also invokes the listener set on the line before. The
            // skipID checks in onNavigationItemSelected are what stop this from relaunching the
            // same screen.
            bottomNavigationView.setSelectedItemId(skipID);
            // A null tint list keeps each icon's own drawable colors instead of a tint.
            bottomNavigationView.setItemIconTintList(null);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent;
        try {
            if ( Utilities.isNetworkAvailable()) {
                switch (menuItem.getItemId()) {
                    case R.id.bottom_nav_markets:
                        if (menuItem.getItemId() == skipID) {
                            // This activity is already being displayed
                            return true;
                        }
                        intent = new Intent(getApplicationContext(), MarketsActivity.class);
                        startActivityForResult(intent, 0);
                        finish();
                        return true;

                    case R.id.bottom_nav_basket:
                        if (menuItem.getItemId() == skipID) {
                            // This activity is already being displayed
                            return true;
                        }
                        intent = new Intent(getApplicationContext(), BasketActivity.class);
                        startActivityForResult(intent, 0);
                        finish();
                        return true;
                    case R.id.bottom_nav_robotalk:
                        if (menuItem.getItemId() == skipID) {
                            // This activity is already being displayed
                            return true;
                        }
                        intent = new Intent(getApplicationContext(), RoboTalkActivity.class);
                        startActivityForResult(intent, 0);
                        return true;

                }
            } else {
                // No activity is started while the network is unavailable, but the return value
                // still marks the item as selected.
                App.showToast("Application requires Network to proceed");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return true;
    }
}
