/*
 * Builds the tab bar and the drawer from stored files, then sends every screen change through push
 * and show so that App.BackStack and the content frame stay in step. onCreate must call loadStates
 * before initDrawer and initReorder. loadStates writes the default tab file when it is empty, and
 * the other two read the names and that file. openSection, addFragment and addPrevFragment push a
 * BackStackItem and then call show, which takes its title from the top entry; onBackPressed pops
 * and re-shows the entry below. Background tasks check the app version, register for push messages
 * and send the notification setting, and ready reruns the setup after a language change.
 */
package com.mellero.bse.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.dialog.Aboutus;
import com.mellero.bse.mobile.dialog.HomeActivity_EditDialog;
import com.mellero.bse.mobile.dialog.HomeActivity_ReorederTab;
import com.mellero.bse.mobile.dialog.LanguageChooser;
import com.mellero.bse.mobile.dialog.MessageBox;
import com.mellero.bse.mobile.dialog.NotificationDialog;
import com.mellero.bse.mobile.dialog.StreamerChooser;
import com.mellero.bse.mobile.interfaces.ReorderListener;
import com.mellero.bse.mobile.models.BackStackItem;
import com.mellero.bse.mobile.models.ItemState;
import com.mellero.bse.mobile.placeholder.HomePlaceholder;
import com.mellero.bse.mobile.rumitrade.markets.MarketsActivity;
import com.mellero.bse.mobile.sqlite.DatabaseHandler;
import com.mellero.bse.mobile.utility.GlobalVariables;
import com.mellero.bse.mobile.utility.Sizes;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * The main screen: a toolbar, the section tabs, a navigation drawer and one content frame
 * (@android:id/tabcontent). Every section and inner screen comes from HomePlaceholder by its code;
 * App.BackStack holds one entry per screen shown, and back returns to the one before.
 */
public class HomeActivity extends AppCompatActivity implements ReorderListener, LanguageChooser.DialogListener {

    /**
     * Set in onCreate; being static, it is reachable from other classes as HomeActivity.db.
     */
    public static DatabaseHandler db;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private ListView leftMenu;
    /** The section codes shown as tabs, in the order of Tabs.crp. */
    private ArrayList<Integer> hmArr = new ArrayList<Integer>();
    /** True while tabs are selected by code, so the tab listener opens nothing. */
    private boolean selectingTab = false;
    /**
     * Section names from R.array.home_sections; an index into this array is a section code, so the
     * codes in hmArr and the drawer positions below sections.length all index it. Read again in
     * ready after a language change.
     */
    private String[] sections;
    /**
     * Drawer entries after the sections. Entry 0 is the one whose label gets the unread count, and
     * openSetting switches on the index into this array.
     */
    private String[] settings;

    /**
     * Rebuilds the drawer when a broadcast of AppConstants.BROADCAST_ACTION names the notification
     * menu, so the unread count in its label is read again.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("notification".equals(intent.getStringExtra("ClickedMenu"))) {
                initDrawer();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            App.setActivity(this);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Sizes are computed from the screen before any fragment is shown, because fragments
            // such as CurrencyFragment read Sizes.textDataSize for their text.
            new Sizes(metrics.widthPixels, metrics.heightPixels).calculateSizes();
            // A new back stack on each creation; show reads its last element, so no screen may be
            // shown before this line.
            App.BackStack = new Stack<BackStackItem>();
            db = new DatabaseHandler(this, DatabaseHandler.DB_NAME);
            // The stored language is applied before sections and settings are read below, the same
            // order ready uses after a pick.
            App.updateLocale(Utilities.getFromSharedPreferences(LanguageManager.KEY));

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            leftMenu = (ListView) findViewById(R.id.left_menu);
            // The toggle ties the toolbar's navigation button to the drawer, and syncState sets
            // its icon to match whether the drawer is open.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.app_name, R.string.app_name);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();

            sections = getResources().getStringArray(R.array.home_sections);
            settings = getResources().getStringArray(R.array.home_settings);
            // Order matters: loadStates writes the default tab order when the file is empty,
            // initReorder then parses it, and initDrawer needs sections and settings already set.
            loadStates();
            initDrawer();
            initReorder();
            // Paired with unregisterReceiver in onDestroy.
            registerReceiver(notificationReceiver, new IntentFilter(AppConstants.BROADCAST_ACTION));

            // Beacon scanning is off unless the user turned it on before; once saved as on, it is
            // restarted on every creation.
            if (Utilities.getToggleState(this, "toggleBeaconState", false)) {
                startService(new Intent(this, BeaconService.class));
            }
            new VersionCheck().execute("");
            new RegisterDevice().execute("");
            // Covers a start from a tapped notification; taps while the activity already exists
            // arrive through onNewIntent.
            showNotification(getIntent());
        } catch (Exception e) {
            // Only logged: the activity stays open with whatever setup finished before the
            // failure.
            Log.e(App.TAG, "Error(HomeActivity.onCreate):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNotification(intent);
    }

    /**
     * A tapped notification carries its text ("GCM") and id (AppConstants.reqId): the pop-up shows
     * the records of notification.crp ("id^text", joined by '|'), starting at that id.
     */
    private void showNotification(Intent intent) {
        try {
            if (intent != null && intent.getStringExtra("GCM") != null) {
                String stored = Utilities.readFileFromInternalStorage(AppConstants.NOTIFICATION_FILE, this);
                // An empty stored file shows nothing, even though a notification was tapped.
                if (!stored.trim().isEmpty()) {
                    // Example: "5^Hi|6^Bye" gives two records, which ItemState also keeps; an
                    // intent without the id extra passes 0.
                    ArrayList<String> records = new ArrayList<String>(Arrays.asList(stored.split("\\|")));
                    ItemState.getInstance().setNotificationData(records);
                    new NotificationDialog(this, records, intent.getIntExtra(AppConstants.reqId, 0)).show();
                }
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.showNotification):" + Utilities.printErrorStack(e));
        }
    }

    /** Tells the server whether this device wants push messages ("1") or not ("0"). */
    private static class SendNotificationSetting extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... setting) {
            // The message reads "IMEI=<device id>=USERSETTING=1" when turning on. Being a static
            // class, the task holds no reference to the activity.
            return new Fetch().notificationToggle("IMEI=" + GlobalVariables.MOB_IMEI_Num_data + "=USERSETTING=" + setting[0],
                    setting[0]);
        }
    }

    /** Registers the device for push messages and stores its registration id on the server. */
    private class RegisterDevice extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // register blocks on the network, which is why it runs in doInBackground; any
                // failure falls through to the empty string.
                String regId = GoogleCloudMessaging.getInstance(HomeActivity.this).register(AppConstants.SENDER_ID);
                return new Fetch().storeGcmId(regId, GlobalVariables.MOB_IMEI_Num_data);
            } catch (Exception e) {
                Log.e(App.TAG, "Error(HomeActivity.RegisterDevice):" + Utilities.printErrorStack(e));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Any answer other than AppConstants.SERVER_RESPONSE, the empty string from a failure
            // included, is only logged and not retried.
            if (!AppConstants.SERVER_RESPONSE.equals(result.trim())) {
                Log.e(App.TAG, "Error(HomeActivity.RegisterDevice): device not registered");
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Guarded because unregisterReceiver throws IllegalArgumentException for a receiver
            // that was never registered, which happens if onCreate failed before registering it.
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.onDestroy):" + Utilities.printErrorStack(e));
        }
        super.onDestroy();
    }

    /**
     * Fills States from the stored files: the drawer's names, the tab choice (Menu.crp), and the
     * home panels (chkBoxStateCustomArrayNew2.crp). Missing files get every entry on.
     */
    private void loadStates() {
        States states = States.getInstance();
        states.setLeftMenuList(new ArrayList<String>(Arrays.asList(sections)));

        String menu = Utilities.readFileFromInternalStorage(AppConstants.CHK_BOX_REORDER_TAB, this);
        // First run: every section is on, e.g. four sections give "true|true|true|true", written
        // back so later reads find it.
        if (menu.trim().isEmpty()) {
            menu = joinAll("true", sections.length, "|");
            Utilities.filewrite(AppConstants.CHK_BOX_REORDER_TAB, this, menu);
        }
        ArrayList<Boolean> chkOrderList = flags(menu, sections.length);
        ArrayList<Integer> selected = new ArrayList<Integer>();
        // selected holds the codes of the sections that are on, in section order.
        for (int i = 0; i < sections.length; i++) {
            if (chkOrderList.get(i)) {
                selected.add(i);
            }
        }
        states.setChkOrderList(chkOrderList);
        states.setSelectetedtabs(selected);

        // The default tab order lists every code in turn, e.g. "0, 1, 2" for three sections;
        // initReorder splits on the comma and trims each part.
        if (Utilities.readFileFromInternalStorage(AppConstants.REORDER_TAB, this).trim().isEmpty()) {
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < sections.length; i++) {
                tabs.append(i == 0 ? "" : ", ").append(i);
            }
            Utilities.filewrite(AppConstants.REORDER_TAB, this, tabs.toString());
        }

        String[] panels = getResources().getStringArray(R.array.home_panels);
        String panelState = Utilities.readFileFromInternalStorage(AppConstants.CHK_BOX_CUSTOM_ARRAY, this);
        // permissionFlag tells whether the user has ever saved a panel choice. Without one, every
        // panel is on, but nothing is written, unlike the tab files above.
        App.permissionFlag = !panelState.trim().isEmpty();
        ArrayList<Boolean> checks = flags(App.permissionFlag ? panelState : joinAll("true", panels.length, "|"), panels.length);
        ArrayList<String> checkedNames = new ArrayList<String>();
        for (int i = 0; i < panels.length; i++) {
            if (checks.get(i)) {
                checkedNames.add(panels[i]);
            }
        }
        states.setAl_customeHomeList(new ArrayList<String>(Arrays.asList(panels)));
        states.setCustomeHomeCheckArray(checks);
        states.setCustomeHomeSelectedArray(checkedNames);
    }

    /** One flag per entry from a stored "true|false|…" state; entries past the stored ones are off. */
    private static ArrayList<Boolean> flags(String state, int count) {
        // Example: "TRUE| x" with count 3 gives true, false, false. Case and spaces are ignored,
        // and unknown words and missing entries count as off; an empty state turns every entry
        // off.
        String[] stored = state.split("\\|");
        ArrayList<Boolean> flags = new ArrayList<Boolean>();
        for (int i = 0; i < count; i++) {
            flags.add(i < stored.length && stored[i].trim().equalsIgnoreCase("true"));
        }
        return flags;
    }

    /**
     * Repeats value count times with separator between; count 0 gives "", e.g. ("true", 2, "|")
     * gives "true|true".
     */
    private static String joinAll(String value, int count, String separator) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(i == 0 ? "" : separator).append(value);
        }
        return out.toString();
    }

    /** The sections, then the settings; the notifications entry shows the unread count. */
    private void initDrawer() {
        ArrayList<String> entries = new ArrayList<String>(Arrays.asList(sections));
        entries.addAll(Arrays.asList(settings));
        int unread = Utilities.getbadgecount(this);
        if (unread > 0) {
            // Position sections.length holds settings[0]; with 3 unread its label becomes "<name>
            // (3)". Positions stay the same, so the click routing below is unaffected.
            entries.set(sections.length, settings[0] + " (" + unread + ")");
        }
        // A new adapter on each call, so calling this again from the receiver or from ready
        // refreshes both the count and the names.
        leftMenu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
        leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Positions below sections.length are section codes; the rest map to settings
                // indexes counted from 0.
                if (position < sections.length) {
                    openSection(position);
                } else {
                    openSetting(position - sections.length);
                }
            }
        });
    }

    /** The toolbar's search: the quote search (101) in its quote mode. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.quote_search, 0, R.string.menu_get_quote).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.quote_search) {
            Bundle args = new Bundle();
            args.putString("EditType", "GetQuote");
            // A non-null bundle always gets its own back stack entry in push, so each search
            // opened from the toolbar is one back step.
            addFragment(101, args);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The drawer's entries after the sections, in the order of R.array.home_settings. */
    private void openSetting(int index) {
        try {
            switch (index) {
                case 0:
                    // Index 0, the entry carrying the unread count, opens screen code 900 above
                    // the current screen.
                    addFragment(900, null);
                    break;
                case 1:
                    // The dialog edits States directly. Any close fires the dismiss listener,
                    // which saves, so cancel must remove that listener and read the files back to
                    // undo those edits.
                    HomeActivity_EditDialog editDialog = new HomeActivity_EditDialog(this) {
                        /** Back or a touch outside: nothing is stored and States is read back. */
                        @Override
                        public void cancel() {
                            // Must come before super.cancel, which dismisses the dialog and would
                            // otherwise fire the save listener.
                            setOnDismissListener(null);
                            loadStates();
                            super.cancel();
                        }
                    };
                    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            saveHomePanels();
                        }
                    });
                    editDialog.show();
                    break;
                case 2:
                    // Passes this as the ReorderListener, whose initReorder rebuilds the tabs from
                    // the stored order.
                    new HomeActivity_ReorederTab(this, this).show();
                    break;
                case 3:
                    // The notify toggle is read before the dialog opens and again on dismiss, with
                    // true when never saved; only a change is sent, e.g. true then false sends
                    // "0".
                    final boolean notifying = Utilities.getToggleState(this, "toggleNotiState", true);
                    LanguageChooser chooser = new LanguageChooser(this, this, "1");
                    chooser.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            boolean now = Utilities.getToggleState(HomeActivity.this, "toggleNotiState", true);
                            if (now != notifying) {
                                new SendNotificationSetting().execute(now ? "1" : "0");
                            }
                        }
                    });
                    chooser.show();
                    break;
                case 4:
                    new StreamerChooser(this).show();
                    break;
                case 5:
                    Intent help = new Intent(this, HelpActivity.class);
                    help.putExtra("callFromHomeActivity", true);
                    startActivity(help);
                    break;
                case 6:
                    new Aboutus(this).show();
                    break;
                case 7:
                    startActivity(new Intent(this, MarketsActivity.class));
                    break;
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.openSetting):" + Utilities.printErrorStack(e));
        }
    }

    /** Stores the home panels chosen in HomeActivity_EditDialog and shows Home with them. */
    private void saveHomePanels() {
        // Example: flags on, off, on give "true|false|true", the form that flags in loadStates
        // reads back.
        StringBuilder flags = new StringBuilder();
        for (Boolean on : States.getInstance().getCustomeHomeCheckArray()) {
            flags.append(flags.length() == 0 ? "" : "|").append(on);
        }
        // Cleared first so that only the new state is in the file.
        Utilities.clearFileContent(AppConstants.CHK_BOX_CUSTOM_ARRAY);
        Utilities.filewrite(AppConstants.CHK_BOX_CUSTOM_ARRAY, this, flags.toString());
        // Matches what loadStates would set on its next read now that a choice is stored.
        App.permissionFlag = true;
        // Code 0 goes through openSection: its tab is selected if it has one, otherwise it opens
        // above the current screen.
        openSection(0);
    }

    /** Rebuilds the section tabs from Tabs.crp and opens the first one. */
    @Override
    public void initReorder() {
        try {
            hmArr = new ArrayList<Integer>();
            // Example: "2, 0, 1" gives hmArr [2, 0, 1], so tab 0 shows section 2. Blank parts are
            // skipped, and a part that is not a number ends the rebuild in the catch below.
            for (String index : Utilities.readFileFromInternalStorage(AppConstants.REORDER_TAB, this).split("\\,")) {
                if (!index.trim().isEmpty()) {
                    hmArr.add(Integer.parseInt(index.trim()));
                }
            }
            // Old listeners are removed and the flag set while the tabs are rebuilt, so the
            // automatic selection of the first added tab opens nothing; the new listener is
            // attached afterwards.
            selectingTab = true;
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.removeAllTabs();
            for (Integer code : hmArr) {
                // Each code must be below sections.length, or indexing sections throws and the
                // rest of the rebuild is skipped.
                tabLayout.addTab(tabLayout.newTab().setText(sections[code]));
            }
            selectingTab = false;
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (!selectingTab) {
                        showSection(tab.getPosition());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (!selectingTab) {
                        // Reselecting also shows the section again, so tapping the current tab
                        // returns from any inner screen to the section's own screen.
                        showSection(tab.getPosition());
                    }
                }
            });
            // The back stack starts over with the first tab's section as its only entry. An empty
            // order leaves the content frame as it was.
            App.BackStack.clear();
            if (!hmArr.isEmpty()) {
                showSection(0);
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.initReorder):" + Utilities.printErrorStack(e));
        }
    }

    /** Opens a section by its code: its tab when it has one, else on top of the current screen. */
    public void openSection(int code) {
        // Example: with hmArr [2, 0, 1], code 0 is tab 1, which is selected without firing the
        // listener and then shown. A code with no tab opens as an inner screen over the current
        // tab.
        int tabPos = hmArr.indexOf(code);
        if (tabPos >= 0) {
            selectTab(tabPos);
            showSection(tabPos);
        } else {
            addFragment(code, null);
        }
    }

    private void showSection(int tabPos) {
        // The entry keeps the section code and its tab; HomePlaceholder gets the position together
        // with the whole order.
        push(new BackStackItem(hmArr.get(tabPos), tabPos, null));
        show(HomePlaceholder.newInstance(tabPos, hmArr), null);
    }

    /** Shows the screen of the code (HomePlaceholder) with its arguments, above the current one. */
    public void addFragment(int code, Bundle args) {
        try {
            // The entry remembers the tab that was showing, so back selects that tab again.
            push(new BackStackItem(code, currentTab(), args));
            show(HomePlaceholder.getFragment(code), args);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.addFragment):" + Utilities.printErrorStack(e));
        }
    }

    /** Like addFragment, but the new screen takes the current one's place in the back stack. */
    public void addPrevFragment(int code, Bundle args) {
        try {
            // Drops the current entry before pushing, so back from the new screen skips the one it
            // replaced; on an empty stack this acts like addFragment.
            if (!App.BackStack.isEmpty()) {
                App.BackStack.pop();
            }
            addFragment(code, args);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.addPrevFragment):" + Utilities.printErrorStack(e));
        }
    }

    private void push(BackStackItem item) {
        // Pushes unless isEquals matches the top entry and neither has arguments; then only the
        // top entry's tab is updated. Example: tapping the tab of the section already shown adds
        // no second entry.
        if (App.BackStack.isEmpty() || !App.BackStack.lastElement().isEquals(item)
                || App.BackStack.lastElement().bundle != null || item.bundle != null) {
            App.BackStack.push(item);
        } else {
            App.BackStack.lastElement().tabPos = item.tabPos;
        }
    }

    private int currentTab() {
        // -1, meaning no tab is selected (for example, before any tab exists), is read as 0.
        return tabLayout.getSelectedTabPosition() < 0 ? 0 : tabLayout.getSelectedTabPosition();
    }

    private void selectTab(int tabPos) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabPos);
        // Callers show the section themselves, so the flag keeps the listener from showing it
        // twice; a tab that is already selected fires nothing and is left alone.
        if (tab != null && !tab.isSelected()) {
            selectingTab = true;
            tab.select();
            selectingTab = false;
        }
    }

    private void show(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        // Callers push first, so the top entry is the screen being shown. Codes at or past
        // sections.length, such as 101 or 900, take the name of the current tab's section instead,
        // e.g. 101 over tab 1 of [2, 0, 1] gets the title sections[0].
        int code = App.BackStack.lastElement().position;
        setTitle(code < sections.length ? sections[code] : sections[hmArr.isEmpty() ? 0 : hmArr.get(currentTab())]);
        // States keeps the title as the name of the current screen.
        States.getInstance().setCurrentActivity(getTitle().toString());
        // replace drops the screen that was there and adds nothing to the fragment manager's own
        // back stack, so App.BackStack alone decides what back shows.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (App.BackStack.size() > 1) {
                // Pops the current screen and builds the one below from its code and saved
                // arguments; no push happens, so the stack shrinks by one.
                App.BackStack.pop();
                BackStackItem item = App.BackStack.lastElement();
                selectTab(item.tabPos);
                show(HomePlaceholder.getFragment(item.position), item.bundle);
            } else {
                // With one entry left, back asks before closing the app instead of finishing at
                // once.
                MessageBox msg = new MessageBox(this, MessageBox.TYPE_APPCLOSE, getString(R.string.app_name), this);
                msg.show();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.onBackPressed):" + Utilities.printErrorStack(e));
        }
    }

    /** Called by LanguageChooser when the beacon toggle goes on: stores it and starts the scanner. */
    public void setBeaconsSetting(ToggleButton toggleBeacon) {
        try {
            // Saved before the service starts, so onCreate starts scanning again on later
            // launches.
            Utilities.saveToggleState(true, this, "toggleBeaconState");
            startService(new Intent(this, BeaconService.class));
            toggleBeacon.setChecked(true);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.setBeaconsSetting):" + Utilities.printErrorStack(e));
            toggleBeacon.setChecked(false);
        }
    }

    /** LanguageChooser's pick: switches the language, keeps it, and reloads the current screen. */
    @Override
    public void ready(int index) {
        try {
            // index is a position in LanguageManager.LANGUAGES; a position out of range throws,
            // and the catch leaves the old language in place.
            String language = LanguageManager.LANGUAGES[index];
            App.updateLocale(language);
            Utilities.setToSharedPreferences(LanguageManager.KEY, language);
            // Read again after the locale change. The same setup order as onCreate follows, and
            // initReorder returns to the first tab with a new back stack.
            sections = getResources().getStringArray(R.array.home_sections);
            settings = getResources().getStringArray(R.array.home_settings);
            loadStates();
            initDrawer();
            initReorder();
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.ready):" + Utilities.printErrorStack(e));
        }
    }

    @Override
    public void cancelled() {
    }

    /**
     * Reads the version record (App.versionType) off the main thread. Its first record holds:
     * type, latest version, lowest supported version, store address. Below the lowest the update is
     * forced; below the latest it is offered.
     */
    private class VersionCheck extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return new Fetch().getVersionInfo(App.versionType);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which the dialogs in isVersionProper need.
            isVersionProper(result);
        }
    }

    private void isVersionProper(String result) {
        try {
            // Only the record before the first '@' is read. Example: "A,2.5,2.0,x" offers the
            // update when this build is 2.1 and forces it at 1.9. Fewer than four fields or a
            // non-number throws, and no dialog is shown.
            String[] fields = result.split("\\@")[0].split("\\,");
            double latest = Double.parseDouble(fields[1]);
            double minimum = Double.parseDouble(fields[2]);
            App.playStoreURL = fields[3];
            if (AppConstants.VERSION_NUMBER < minimum) {
                new MessageBox(this, MessageBox.TYPE_FORCE_VERSIONUPDATE, getString(R.string.app_name), this).show();
            } else if (AppConstants.VERSION_NUMBER < latest) {
                new MessageBox(this, MessageBox.TYPE_VERSIONUPDATE, getString(R.string.app_name), this).show();
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(HomeActivity.isVersionProper):" + Utilities.printErrorStack(e));
        }
    }
}
