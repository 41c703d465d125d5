/*
 * Robolectric tests that open each market watch section and wait until its screen has joined its
 * room on the stub stream server. They then tick the server until the first row's price matches
 * the streamed one. Both servers start once for the class, and afterwards the stream is stopped
 * and its property cleared. updates is the shared check, and the IRD test also checks how the
 * updated row is formatted.
 */
package com.mellero.bse.mobile;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellero.bse.mobile.fragments.CommodityMarketWatchFragment;
import com.mellero.bse.mobile.fragments.CurrencyMarketWatchFragment;
import com.mellero.bse.mobile.fragments.DerivativeMarketWatchFragment;
import com.mellero.bse.mobile.fragments.IRDMarketWatchFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.Host;
import stubs.market.MarketDataServer;
import stubs.stream.StreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Live updates: each streaming screen joins its channel and shows a row's new price after a tick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StreamTest {
    /**
     * Shared by all tests and set in startServers before any test reads it.
     */
    private static StreamServer stream;

    @BeforeClass
    public static void startServers() throws Exception {
        MarketDataServer.start();
        // Set before StreamServer.start and cleared in stopStream so that it does not carry over
        // to other test classes in the same JVM.
        System.setProperty("stream.interval", "3600000");
        stream = StreamServer.start();
    }

    @AfterClass
    public static void stopStream() {
        StreamServer.stop();
        System.clearProperty("stream.interval");
    }

    /**
     * Drops thousands separators before parsing, so "1,234.50" gives 1234.5; any other non-numeric
     * character throws NumberFormatException.
     */
    private static double number(String text) {
        return Double.parseDouble(text.replace(",", ""));
    }

    /** After the screen joins its room, ticks move the row's price to the streamed one. */
    private static void updates(RecyclerView list, int position, int priceId, String room, String code) {
        // Fails early if the screen never joins its room, before any tick is spent.
        assertTrue(Host.settle(() -> stream.joined(room)));
        // sockets of earlier screens may rejoin the room first: tick until this screen shows its price
        boolean shown = false;
        // At most ten ticks, each followed by 500 ms of run time; a price counts as shown within
        // 0.01, so "1,234.56" against a streamed 1234.555 differs by 0.005 and passes.
        for (int i = 0; i < 10 && !shown; i++) {
            stream.tick();
            Host.run(500);
            // findViewHolderForAdapterPosition gives null for a row that is not laid out, and then
            // this line throws.
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            shown = Math.abs(number(((TextView) row.findViewById(priceId)).getText().toString()) - stream.price(code)) < 0.01;
        }
        assertTrue(shown);
    }

    @Test
    public void derivativeWatchFollowsDRM() {
        updates(DerivativesTest.rows(DerivativesTest.section("Derivatives", 0), DerivativeMarketWatchFragment.class), 0, R.id.dwtextView_ltp, "DRM", "800201");
    }

    @Test
    public void currencyWatchFollowsCUM() {
        updates(DerivativesTest.rows(DerivativesTest.section("Currency", 0), CurrencyMarketWatchFragment.class), 0, R.id.cwtextView_ltp, "CUM", "1000101");
    }

    @Test
    public void commodityWatchFollowsCOMMMInPaise() {
        updates(DerivativesTest.rows(DerivativesTest.section("Commodity", 0), CommodityMarketWatchFragment.class), 0, R.id.cwtextView_ltp, "COMMM", "250103");
    }

    @Test
    public void irdWatchFollowsItsCodesWithChangePercent() {
        RecyclerView list = DerivativesTest.rows(DerivativesTest.section("IRD", 0), IRDMarketWatchFragment.class);
        // The IRD screen joins a room named scripcodes rather than a segment code like the other
        // screens.
        updates(list, 0, R.id.cwtextView_ltp, "scripcodes", "1500101");
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String price = ((TextView) row.findViewById(R.id.cwtextView_ltp)).getText().toString();
        String change = ((TextView) row.findViewById(R.id.cwtextView_change)).getText().toString();
        // the loaded row read "+0.0875+0.09%": after the tick, recomputed and formatted as the load formats it
        assertTrue(price, price.matches("\\d+\\.\\d{4}"));
        assertTrue(change, change.matches("[+-]\\d+\\.\\d{4}[+-]\\d+\\.\\d{2}%") && !change.startsWith("+0.0875"));
    }
}
