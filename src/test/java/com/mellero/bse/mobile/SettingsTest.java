/*
 * Robolectric tests that drive the settings dialogs opened from the home screen's drawer, plus the
 * exit and update message boxes. Each test builds a home screen with HomeTest.openHome, taps a
 * drawer entry through Host and takes the newest dialog from ShadowDialog. It then checks widget
 * state, shared preferences and the files written to internal storage. A market data stub server
 * is started once for the class. The update test edits that server's version record and puts the
 * old values back in a finally block.
 */
package com.mellero.bse.mobile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mellero.bse.mobile.data.LanguageManager;
import com.mellero.bse.mobile.fragments.HomeFragment;
import com.mellero.bse.mobile.fragments.WatchlistFragment;
import com.mellero.bse.mobile.utility.States;
import com.mellero.bse.mobile.utility.Utilities;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U1-U6: the settings dialogs that HomeActivity's drawer opens, and the message box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so every openHome call has the stub server to load from.
        MarketDataServer.start();
    }

    /** Taps a drawer entry and returns the dialog it shows. */
    private static Dialog open(HomeActivity home, String entry) {
        // Asserting that the dialog is showing makes a drawer tap that opens nothing fail here,
        // not at a later null lookup.
        Host.drawer(home, entry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Joins the adapter's items with commas and no leading separator, so items A, B, C give
     * "A,B,C" and an empty adapter gives "".
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i == 0 ? "" : ",").append(list.getAdapter().getItem(i));
        }
        return out.toString();
    }

    /**
     * A selected row is shown by a Blue ColorDrawable background, and any other background type
     * throws ClassCastException here. The row is a visible-child index, so it matches the adapter
     * position only while the list is scrolled to the top.
     */
    private static boolean marked(ListView list, int row) {
        return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor()
                == ContextCompat.getColor(list.getContext(), R.color.Blue);
    }

    /**
     * Clicks the checkbox inside a row, which toggles it, so checking the same row twice restores
     * its first state.
     */
    private static void check(ListView list, int row, int box) {
        list.getChildAt(row).findViewById(box).performClick();
    }

    /**
     * A file that was never written reads back as "", as the empty-choice test relies on.
     */
    private static String file(HomeActivity home, String name) {
        return Utilities.readFileFromInternalStorage(name, home);
    }

    @Test
    public void languageAndAlertsSwitchLanguageAndKeepToggles() {
        HomeActivity home = HomeTest.openHome();
        Dialog dialog = open(home, "Language & Alerts");
        ListView languages = dialog.findViewById(R.id.listSettings);
        Host.run(100);
        assertEquals("English,Hindi,Bengali,Gujarati,Kannada,Malayalam,Marathi,Oriya,Tamil,Telugu", rows(languages));
        assertTrue(marked(languages, 0));
        ToggleButton sound = dialog.findViewById(R.id.toggleSound);
        ToggleButton beacon = dialog.findViewById(R.id.toggleBeacon);
        // Defaults are notifications and sound on, beacon off.
        assertTrue(((ToggleButton) dialog.findViewById(R.id.togglenotifi)).isChecked());
        assertTrue(sound.isChecked());
        assertFalse(beacon.isChecked());

        // Each toggle click is stored at once; the third argument to getToggleState is the default
        // returned when nothing is stored.
        sound.performClick();
        beacon.performClick();
        assertFalse(Utilities.getToggleState(home, "toggleSoundState", true));
        assertTrue(Utilities.getToggleState(home, "toggleBeaconState", false));
        // Switching the beacon on starts BeaconService.
        assertEquals(BeaconService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        // Picking Hindi closes the dialog, sets the query code "hn", stores the name under
        // LanguageManager.KEY and returns to HomeFragment.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        Host.run(100);
        assertFalse(dialog.isShowing());
        assertEquals("hn", LanguageManager.QUERY_CUR_LANGUAGE);
        assertEquals("Hindi", Utilities.getFromSharedPreferences(LanguageManager.KEY));
        assertTrue(Host.current(home) instanceof HomeFragment);

        // Reopening shows Hindi marked and the stored toggle states, so both survive the language
        // switch.
        dialog = open(home, "Language & Alerts");
        languages = dialog.findViewById(R.id.listSettings);
        Host.run(100);
        assertTrue(marked(languages, 1));
        assertFalse(((ToggleButton) dialog.findViewById(R.id.toggleSound)).isChecked());
        assertTrue(((ToggleButton) dialog.findViewById(R.id.toggleBeacon)).isChecked());
        // Switches back to English so the static language code is "en" again for later tests.
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        assertEquals("en", LanguageManager.QUERY_CUR_LANGUAGE);
    }

    @Test
    public void chooseTabsKeepsTheCheckedSectionsInTheDraggedOrder() {
        HomeActivity home = HomeTest.openHome();
        Dialog choose = open(home, "Choose Tabs");
        ListView sections = choose.findViewById(R.id.listView1);
        Host.run(100);
        // All 20 sections start checked, as the Menu.crp flags below show once rows 1 and 4 are
        // unchecked.
        assertEquals(20, sections.getAdapter().getCount());
        check(sections, 1, R.id.cb_reOrderTab);
        check(sections, 4, R.id.cb_reOrderTab);
        choose.findViewById(R.id.btn_Add).performClick();
        // Menu.crp keeps one flag per section, in list order, joined with '|'.
        assertEquals("true|false|true|true|false|true|true|true|true|true|true|true|true|true|true|true|true|true|true|true",
                file(home, "Menu.crp"));
        assertFalse(choose.isShowing());

        // Confirming the choice closes the first dialog and opens the reorder dialog with only the
        // 18 checked sections.
        Dialog reorder = ShadowDialog.getLatestDialog();
        DragSortListView order = reorder.findViewById(R.id.list_dslv);
        assertEquals("Home,Indices,Sensex,Derivatives,Currency,Commodity,IRD,ETF,Debt,Corporates,Market Statistics,"
                + "Market Turnover,IPO / OFS,Listing,Notices,Watchlist,Portfolio,Investor Services", rows(order));
        // Drags Watchlist from position 15 to the top.
        order.moveItem(15, 0);
        reorder.findViewById(R.id.btn_Add).performClick();
        assertTrue(Host.settle(() -> Host.current(home) instanceof WatchlistFragment));
        // Tabs.crp stores the original section indices in the new order. With 1 and 4 dropped,
        // reorder positions 0..17 map to indices 0,2,3,5,...,19, so position 15 is index 17, which
        // now leads the list.
        assertEquals("17, 0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 19", file(home, "Tabs.crp"));
        // The tab bar is rebuilt with 18 tabs, Watchlist first.
        assertEquals(18, home.tabLayout.getTabCount());
        assertEquals("Watchlist", home.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Home", home.tabLayout.getTabAt(1).getText().toString());
    }

    @Test
    public void chooseTabsAndEditHomeRefuseAnEmptyChoice() {
        HomeActivity home = HomeTest.openHome();
        Dialog choose = open(home, "Choose Tabs");
        ListView sections = choose.findViewById(R.id.listView1);
        Host.run(100);
        // Unchecks every section, leaving an empty choice.
        for (int i = 0; i < 20; i++) {
            check(sections, i, R.id.cb_reOrderTab);
        }
        choose.findViewById(R.id.btn_Add).performClick();
        assertEquals("You have to select at lest one menu", ShadowToast.getTextOfLatestToast());
        // The toast is shown and the dialog stays open, so nothing is saved.
        assertTrue(choose.isShowing());
        // Dismissed so the next drawer tap's dialog is the latest one.
        choose.dismiss();

        Dialog edit = open(home, "Edit Home");
        ListView panels = edit.findViewById(R.id.lv_editHome);
        Host.run(100);
        for (int i = 0; i < 6; i++) {
            check(panels, i, R.id.cb_editHome_item);
        }
        // Clears the earlier toast so the check below can only pass on Edit Home's own toast.
        ShadowToast.reset();
        edit.findViewById(R.id.btn_edithome_Add).performClick();
        assertEquals("You have to select at lest one menu", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
        // back cancels it: nothing is stored and Home keeps its panels
        edit.onBackPressed();
        Host.run(100);
        // Backing out writes no panel file, and the first panel, indices, stays both shown and
        // checked.
        assertEquals("", file(home, "chkBoxStateCustomArrayNew2.crp"));
        assertTrue(HomeTest.panel(home, "indices") != null && States.getInstance().getCustomeHomeCheckArray().get(0));
    }

    @Test
    public void editHomeShowsOnlyTheCheckedPanels() {
        HomeActivity home = HomeTest.openHome();
        Dialog edit = open(home, "Edit Home");
        ListView panels = edit.findViewById(R.id.lv_editHome);
        Host.run(100);
        assertEquals("Indices,Sensex Heat Map,Currency,Commodity,Watchlist,Portfolio", rows(panels));
        // Currency starts checked; the next two clicks uncheck Currency and Commodity.
        assertTrue(((CheckBox) panels.getChildAt(2).findViewById(R.id.cb_editHome_item)).isChecked());
        check(panels, 2, R.id.cb_editHome_item);
        check(panels, 3, R.id.cb_editHome_item);
        edit.findViewById(R.id.btn_edithome_Add).performClick();
        // Waits until the dialog closes and the home panels are rebuilt.
        assertTrue(Host.settle(() -> !edit.isShowing() && HomeTest.panel(home, "indices") != null));
        // One flag per panel in list order; only the flagged panels are shown afterwards.
        assertEquals("true|true|false|false|true|true", file(home, "chkBoxStateCustomArrayNew2.crp"));
        assertTrue(HomeTest.panel(home, "sensexHeatMap") != null);
        assertTrue(HomeTest.panel(home, "watchlist") != null);
        assertNull(HomeTest.panel(home, "currency"));
        assertNull(HomeTest.panel(home, "commodity"));
    }

    @Test
    public void aboutUsAndStreamerShowTheirTextsAndClose() {
        HomeActivity home = HomeTest.openHome();
        Dialog about = open(home, "About Us");
        String version = ((TextView) about.findViewById(R.id.aboutversion)).getText().toString();
        // The text itself is the failure message, so a wrong version is shown in the report.
        assertTrue(version, version.startsWith("Version") && version.endsWith("5.7"));
        about.findViewById(R.id.aboutok).performClick();
        assertFalse(about.isShowing());

        Dialog streamer = open(home, "Streamer");
        ListView codes = streamer.findViewById(R.id.listSettings);
        Host.run(100);
        // The first streamer code is selected by default, and picking any code closes the dialog.
        assertEquals("EQM,EQM05,EQM10,EQM15", rows(codes));
        assertTrue(marked(codes, 0));
        codes.performItemClick(codes.getChildAt(2), 2, 2);
        assertFalse(streamer.isShowing());
    }

    @Test
    public void backAtTheRootAsksBeforeClosing() {
        HomeActivity home = HomeTest.openHome();
        // Back on the root screen asks for confirmation instead of finishing.
        home.onBackPressed();
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("BSE India", ((TextView) box.findViewById(R.id.errortitle)).getText().toString());
        assertEquals("Do you want exit the Application?", ((TextView) box.findViewById(R.id.errorcontents)).getText().toString());
        // Cancel closes the box and keeps the activity alive.
        box.findViewById(R.id.errorcancel).performClick();
        assertFalse(box.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // OK finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.errorok).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateAndTooOldVersionForcesIt() throws Exception {
        // Reads the stub's "L" version record and keeps the old values so the finally block can
        // restore them for other tests.
        Map<String, String> version = MarketDataServer.start().data.find("version", "vtype", "L");
        String latest = version.get("latest");
        String minimum = version.get("minimum");
        try {
            // A latest version above the app's 5.7 gives an optional update offer.
            version.put("latest", "5.8");
            HomeActivity home = HomeTest.openHome();
            // Waits until a message box with a contents view is showing, since the version check
            // runs after the home screen opens.
            assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.errorcontents) != null));
            Dialog offer = ShadowDialog.getLatestDialog();
            // In this box the errorok button is the one labelled Cancel, and errorcancel opens the
            // Play Store page.
            assertEquals("Cancel", ((TextView) offer.findViewById(R.id.errorok)).getText().toString());
            offer.findViewById(R.id.errorcancel).performClick();
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals("market://details?id=com.mellero.bse.mobile", store.getDataString());
            offer.findViewById(R.id.errorok).performClick();
            assertFalse(offer.isShowing());

            // Raising the minimum above 5.7 turns the offer into a forced update.
            version.put("minimum", "5.8");
            // Clears recorded dialogs so the latest dialog comes from the new home screen.
            ShadowDialog.reset();
            HomeTest.openHome();
            assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null));
            Dialog force = ShadowDialog.getLatestDialog();
            // The forced box hides its dismiss button, labels the other Update and cannot be
            // cancelled.
            assertEquals(View.GONE, force.findViewById(R.id.errorok).getVisibility());
            assertEquals("Update", ((TextView) force.findViewById(R.id.errorcancel)).getText().toString());
            assertFalse(shadowOf(force).isCancelable());
        } finally {
            version.put("latest", latest);
            version.put("minimum", minimum);
        }
    }
}
