package com.mellero.bse.mobile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;

import com.mellero.bse.mobile.dialog.MessageBox;
import com.mellero.bse.mobile.models.BackStackItem;
import com.mellero.bse.mobile.sqlite.DatabaseHandler;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.Stack;

/**
 * The main screen: a toolbar, the section tabs, a navigation drawer and one content frame
 * (@android:id/tabcontent) that holds the current section.
 */
public class HomeActivity extends AppCompatActivity {

    public static DatabaseHandler db;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private ListView leftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            App.setActivity(this);
            App.BackStack = new Stack<BackStackItem>();
            db = new DatabaseHandler(this, DatabaseHandler.DB_NAME);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            leftMenu = (ListView) findViewById(R.id.left_menu);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.app_name, R.string.app_name);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.onCreate):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                MessageBox msg = new MessageBox(this, MessageBox.TYPE_APPCLOSE, getString(R.string.app_name), this);
                msg.show();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.onBackPressed):" + Utilities.printErrorStack(e));
        }
    }
}
