/*
 * Checks that screens update from a socket-stream stub. Each test reaches a screen as a user
 * would, waits for that screen to join a named room on StreamServer, sends ticks through the stub,
 * and compares what the screen shows with the value the stub streamed. The server is started once,
 * with the stream.interval property set to 3600000 beforehand and cleared after it stops. Before
 * each test its clients are dropped and the home screen is rebuilt. Most tests follow the same
 * order: streams or followsSensex to see the value follow the stream, then leaves to switch to
 * Equity and assert that the rooms have emptied.
 */
package com.mellero.bse.mobile;

import android.app.Instrumentation;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.fragments.HeatmapAllFragment;
import com.mellero.bse.mobile.fragments.HomeFragment;
import com.mellero.bse.mobile.fragments.IndicesBseSensexFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoScripsFragment;
import com.mellero.bse.mobile.sqlite.PortfolioItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.function.Supplier;

import stubs.host.Host;
import stubs.market.MarketDataServer;
import stubs.stream.StreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static stubs.host.EquityScreens.list;
import static stubs.host.EquityScreens.page;

/**
 * Live updates (S4, I1, I3, I4, H1, W1): each screen, reached as a user does, shows the streamed
 * value after a tick and leaves its room when the user leaves it; then the tick rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LiveTest {
    /**
     * Shared by every test; set once in startServers.
     */
    private static StreamServer stream;
    private HomeActivity home;

    @BeforeClass
    public static void startServers() throws Exception {
        MarketDataServer.start();
        // The property is set before StreamServer.start() is called, and stopStream clears it
        // after the server stops.
        System.setProperty("stream.interval", "3600000");
        stream = StreamServer.start();
        // Sockets of screens that earlier tests left open reconnect within 5 s; they are dropped
        // before each test so that a room holds only the screen on show.
        Thread.sleep(6000);
    }

    @AfterClass
    public static void stopStream() {
        StreamServer.stop();
        System.clearProperty("stream.interval");
    }

    @Before
    public void openHome() {
        // Dropping clients first means a room holds only the screen that this test opens.
        stream.dropClients();
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        home = Host.home();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String sensex() {
        // Formats the stub's Sensex the way the screens do, with grouping and two decimals, e.g.
        // 83887.47 becomes 83,887.47.
        return String.format(Locale.US, "%,.2f", stream.sensex());
    }

    /** Sends a tick (again while the screen is still joining its room) until the screen shows the streamed value. */
    private static void streams(String room, Supplier<String> shown, Supplier<String> streamed) {
        // The room must be joined first, or a tick would reach nobody; up to three ticks are tried
        // because an early one may arrive while the screen is still joining.
        assertTrue(room, Host.settle(() -> stream.joined(room)));
        for (int i = 0; i < 3; i++) {
            stream.tick();
            // The expected value is read after the tick, so it is the value that this tick
            // streamed.
            String value = streamed.get();
            if (Host.settle(() -> shown.get().equals(value))) {
                return;
            }
        }
        fail(room + ": shows " + shown.get() + ", streamed " + streamed.get());
    }

    /** A Sensex value, its change and % change after two ticks; the value is blue when it rose, red when it fell. */
    private void followsSensex(String room, View value, View change, View percent) {
        Supplier<String> shown = () -> ((TextView) value).getText().toString();
        streams(room, shown, LiveTest::sensex);
        // before holds the first tick's value, so the colour after the second tick can be judged
        // against it.
        double before = stream.sensex();
        streams(room, shown, LiveTest::sensex);
        // Change and % change are measured from this close; e.g. 83887.47 gives +1,387.47 and
        // 1387.47 / 82500 × 100 = +1.68%.
        double close = 82500.00;
        assertEquals(String.format(Locale.US, "%+,.2f", stream.sensex() - close), ((TextView) change).getText().toString());
        assertEquals(String.format(Locale.US, "%+,.2f%%", (stream.sensex() - close) / close * 100),
                ((TextView) percent).getText().toString());
        double after = stream.sensex();
        // Black is expected when the two ticks carry the same value.
        int colour = after > before ? R.color.blueStreaming_2_0 : after < before ? R.color.red_2_0 : R.color.blacktext_2_0;
        assertEquals(ContextCompat.getColor(home, colour), ((TextView) value).getCurrentTextColor());
    }

    /** Leaves the screen for the Equity section (no stream there): the screen's rooms empty. */
    private void leaves(String... rooms) {
        Host.drawer(home, "Equity");
        for (String room : rooms) {
            assertTrue(room, Host.settle(() -> !stream.joined(room)));
        }
    }

    /** The row's view at this position now (a rebind after a tick may build new views). */
    private static View at(RecyclerView list, int position) {
        // Looked up again on each call because a rebind may replace the view, so a kept reference
        // could hold old text; this fails if the position is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String price(double value) {
        // Two decimals without grouping, as the constituent and watchlist rows show prices.
        return String.format(Locale.US, "%.2f", value);
    }

    @Test
    public void homeHeaderFollowsSensex() {
        View root = Host.current(home).getView();
        assertTrue(Host.settle(() -> text(root, R.id.sensexdata).equals("83,887.47")));
        followsSensex("SenSexValue", root.findViewById(R.id.sensexdata), root.findViewById(R.id.valchange),
                root.findViewById(R.id.perchange));
        leaves("SenSexValue");
    }

    @Test
    public void indexListSensexRowFollowsSensex() {
        Host.drawer(home, "Indices");
        // The Sensex row is found by its tag, the index code 16, not by its position.
        View row = list(page(home, IndicesBseSensexFragment.class)).findViewWithTag("16");
        followsSensex("SenSexValue", row.findViewById(R.id.imtextView_value1), row.findViewById(R.id.imtextView_value3),
                row.findViewById(R.id.imtextView_value2));
        leaves("SenSexValue");
    }

    @Test
    public void sensexDetailHeaderFollowsSensex() {
        Host.drawer(home, "Sensex");
        View detail = Host.current(home).getView();
        assertTrue(Host.settle(() -> text(detail, R.id.lblltp).equals("83,887.47")));
        followsSensex("SenSexValue", detail.findViewById(R.id.lblltp), detail.findViewById(R.id.lblchange),
                detail.findViewById(R.id.lblchange_per));
        // Screen off and on: the stream ends while the screen is paused and starts again on resume.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pausing must make the screen leave the room; after resume, streams waits for it to
        // rejoin before ticking.
        device.callActivityOnPause(home);
        assertTrue(Host.settle(() -> !stream.joined("SenSexValue")));
        device.callActivityOnResume(home);
        streams("SenSexValue", () -> text(detail, R.id.lblltp), LiveTest::sensex);
        // The Sensex section also joins EQ30SCM, as its constituents page does, so both rooms must
        // empty.
        leaves("SenSexValue", "EQ30SCM");
    }

    @Test
    public void sensexConstituentFollowsEquity30InHundredths() {
        Host.drawer(home, "Sensex");
        RecyclerView rows = list(page(home, IndicesInfoScripsFragment.class));
        // The row's scrip code is read so that the stub can be asked for that scrip's streamed
        // price.
        String code = text(at(rows, 0), R.id.scrips_ScripCode);
        streams("EQ30SCM", () -> text(at(rows, 0), R.id.scrips_textView_ltp), () -> price(stream.price(code)));
        leaves("EQ30SCM");
    }

    @Test
    public void heatMapCellFollowsEquity30InHundredths() {
        assertTrue(Host.settle(() -> home.findViewById(R.id.img_heat_all) != null));
        home.findViewById(R.id.img_heat_all).performClick();
        Host.run(300);
        RecyclerView grid = list(Host.current(home));
        // The heat map cell carries its scrip code as the mainCell tag.
        String code = at(grid, 0).findViewById(R.id.mainCell).getTag().toString();
        streams("EQ30SCM", () -> text(at(grid, 0), R.id.cell_1_ltp),
                () -> String.format(Locale.US, "%,.2f", stream.price(code)));
        home.onBackPressed();
        // Going back to Home rather than switching to Equity must also empty EQ30SCM.
        assertTrue(Host.settle(() -> Host.current(home) instanceof HomeFragment && !stream.joined("EQ30SCM")));
    }

    @Test
    public void watchlistRowFollowsItsScripCodes() {
        // Two watchlist entries are stored straight in the database; the screen then shows two
        // rows and joins EQM.
        HomeActivity.db.addToPortfolioDirect(new PortfolioItem("532540", "TCS", 0, 0.0, ""));
        HomeActivity.db.addToPortfolioDirect(new PortfolioItem("500325", "RELIANCE", 0, 0.0, ""));
        Host.drawer(home, "Watchlist");
        RecyclerView rows = home.findViewById(R.id.recyclerview);
        assertTrue(Host.settle(() -> rows.getChildCount() == 2 && stream.joined("EQM")));
        String code = text(at(rows, 1), R.id.txt_watch_invisible);
        // The shown text is parsed and formatted again to two decimals, so a different number of
        // decimals on screen still compares equal.
        streams("scripcodes", () -> price(Double.parseDouble(text(at(rows, 1), R.id.txt_watch_ltp))),
                () -> price(stream.price(code)));
        // The watchlist screen is in three rooms, and all of them must empty.
        leaves("scripcodes", "EQM", "SenSexValue");
    }

    /** "-" keeps a row's value while the tick's other fields apply; prices come in hundredths (I4, H1). */
    @Test
    public void dashesKeepShownValues() {
        Host.drawer(home, "Sensex");
        RecyclerView rows = list(page(home, IndicesInfoScripsFragment.class));
        assertEquals("4214.14", text(at(rows, 0), R.id.scrips_textView_ltp));
        assertTrue(Host.settle(() -> stream.joined("EQ30SCM")));
        // The first field, 42.5, is in hundredths and shows as 4250.00 (42.5 × 100) with its
        // quantity kept; each "-" keeps a shown field, so ltp, change and value2 stay as they
        // were.
        stream.send("EQ30SCM", text(at(rows, 0), R.id.scrips_ScripCode), "42.5", "-", "-", "-", "-", "-", "3", "43.2932");
        assertTrue(Host.settle(() -> text(at(rows, 0), R.id.scrips_textView_value1).equals("4250.00(3053)")));
        View row = at(rows, 0);
        assertEquals("4214.14", text(row, R.id.scrips_textView_ltp));
        assertEquals("-115.18  -2.66%", text(row, R.id.scrips_textView_change));
        assertEquals("4214.19(3816)", text(row, R.id.scrips_textView_value2));

        Host.drawer(home, "Home");
        assertTrue(Host.settle(() -> home.findViewById(R.id.img_heat_all) != null));
        home.findViewById(R.id.img_heat_all).performClick();
        Host.run(300);
        RecyclerView grid = list(Host.current(home));
        assertEquals("6,713.46", text(at(grid, 0), R.id.cell_1_ltp));
        assertTrue(Host.settle(() -> stream.joined("EQ30SCM")));
        // A close 100 below the price, and no new price.
        stream.send("EQ30SCM", at(grid, 0).findViewById(R.id.mainCell).getTag().toString(), "-", "-", "-", "-", "-", "-",
                "3", "66.1346");
        // The close 66.1346 means 6613.46; 6713.46 − 6613.46 = 100.0 and 100 / 6613.46 ≈ +1.51%,
        // while the price stays unchanged.
        assertTrue(Host.settle(() -> text(at(grid, 0), R.id.cell_1_change).equals("+100.0  +1.51%")));
        assertEquals("6,713.46", text(at(grid, 0), R.id.cell_1_ltp));
    }

    /** A Sensex tick of a session after the open (4, closed) is not shown and ends Home's stream. */
    @Test
    public void closedSessionStopsHomeStream() {
        View root = Host.current(home).getView();
        assertTrue(Host.settle(() -> text(root, R.id.sensexdata).equals("83,887.47")));
        streams("SenSexValue", () -> text(root, R.id.sensexdata), LiveTest::sensex);
        String shown = sensex();
        // Session 4 is a closed session; Home must leave the room without showing this tick.
        stream.sensexTick("4");
        assertTrue(Host.settle(() -> !stream.joined("SenSexValue")));
        // This tick would change the value if the screen were still listening, so the text must
        // stay what it showed before the closed-session tick.
        stream.tick();
        Host.run(300);
        assertEquals(shown, text(root, R.id.sensexdata));
    }
}
