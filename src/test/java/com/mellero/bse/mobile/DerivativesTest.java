/*
 * Drives the derivative sections of the home activity under Robolectric against a local
 * market-data server. Each test opens a section from the drawer on one tab with section, waits for
 * the header or a page's list to fill, then compares row text, text colours and the arguments a
 * tapped row hands to its quote screen. The helpers keep no state of their own; all of them work
 * through the activity that section returns. rows must come before row, text or tap, so the
 * positions they read are laid out. pullReloadsEveryPage counts the server's requests per path
 * around a pull to show that each page reloads once.
 */
package com.mellero.bse.mobile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.fragments.CommodityMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.CommodityMarketWatchFragment;
import com.mellero.bse.mobile.fragments.CurrencyMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.CurrencyMarketWatchFragment;
import com.mellero.bse.mobile.fragments.DerivativeMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.DerivativeMarketWatchFragment;
import com.mellero.bse.mobile.fragments.GetComQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetCurrQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetDeriQStockTradingFragment;
import com.mellero.bse.mobile.fragments.IRDMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.IRDMarketWatchFragment;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.EquityScreens;
import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * D1-D2 derivatives, C1-C3 currency, K1-K3 commodity, R1-R2 interest-rate derivatives: each section from the
 * drawer, its header, its watch and summary pages as the replacement computes them, and the quote a row opens.
 * A tall screen shows every row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DerivativesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any activity is built. The helpers below wait on
        // content served from it.
        MarketDataServer.start();
    }

    /** Opens the drawer's section and shows its tab (0 watch, 1 summary), as a user taps them. */
    static HomeActivity section(String label, int tab) {
        HomeActivity home = Host.home();
        Host.drawer(home, label);
        // TabLayout's first child is the strip that holds one view per tab. Its child at index tab
        // is the tab clicked: 0 picks the watch page and 1 the summary.
        TabLayout tabs = Host.current(home).getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        // Lets the work the tab click sets off run before callers look for a page.
        Host.run(100);
        return home;
    }

    /** The section's header text once it is filled. */
    private static String header(HomeActivity home) {
        TextView date = Host.current(home).getView().findViewById(R.id.lbldatetime);
        // The result of settle is not asserted here. A header that never fills reaches the caller
        // as an empty string, and the caller's equality check then fails.
        Host.settle(() -> date.getText().length() > 0);
        return date.getText().toString();
    }

    /** The page of this class, once its list shows rows. */
    static RecyclerView rows(HomeActivity home, Class<? extends Fragment> page) {
        // The page is found by its fragment class, not by the tab shown, so one section's watch
        // list and summary list can both be read whichever tab is open.
        RecyclerView list = EquityScreens.page(home, page).getView().findViewById(R.id.recyclerview);
        // Fails here if the list never gets a child, so the row helpers are only used on a
        // laid-out list.
        assertTrue(Host.settle(() -> list.getChildCount() > 0));
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out view, and
        // this line would then throw. It relies on the tall screen from the class configuration.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position) {
        // Newlines between a row's texts become '|', so each expected string lists the cells in
        // order with '|' between them.
        return Host.visibleText(row(list, position)).replace('\n', '|');
    }

    private static int color(View row, int id) {
        // The colour the row's text view currently draws with, for comparison with a resolved
        // resource colour from the overload below.
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private static int color(HomeActivity home, int colorId) {
        // Resolves a colour resource against the activity, giving an ARGB int that compares
        // directly with getCurrentTextColor.
        return ContextCompat.getColor(home, colorId);
    }

    /** Taps the row where the app's listener is (the ripple hands it to its child) and returns the screen's args. */
    private static Bundle tap(HomeActivity home, RecyclerView list, int position, Class<? extends Fragment> opened) {
        ((ViewGroup) row(list, position).findViewById(R.id.ripple)).getChildAt(0).performClick();
        // Waits until the activity's current screen is of the expected class, so the arguments
        // read next belong to the opened screen and not to the list's page.
        assertTrue(Host.settle(() -> opened.isInstance(Host.current(home))));
        return Host.current(home).getArguments();
    }

    /**
     * Drags the list's pull-to-refresh down as a finger does, then plays the host's part: Robolectric never draws
     * frames, so the spinner's animation is ended as a drawn frame would end it (it then reports the pull), and the
     * 2500 ms before the reload pass.
     */
    private static void pull(RecyclerView list) throws Exception {
        ViewGroup swipe = (ViewGroup) list.getParent();
        // The finger touches the refresh layout at its horizontal middle.
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down near the top, at y 10. Every event reuses the one timestamp t.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twelve moves, at y = 60, 110, …, 610, drag the finger 600 px below where it went down,
        // in 50 px steps.
        for (int y = 60; y <= 610; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Releases at y 610, the last move's position, so the release adds no further distance.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 610, 0));
        // The spinner is whichever child of the refresh layout is not the list: index 1 when the
        // list is child 0, otherwise index 0.
        View spinner = swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0);
        // getMethod only finds a public onAnimationEnd, either declared on the spinner's class or
        // inherited by it.
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        // setAccessible lets the invoke pass even when the class declaring the method is not
        // public.
        end.setAccessible(true);
        end.invoke(spinner);
        // Lets the 2500 ms before the reload elapse, so the request can be counted afterwards.
        Host.wait(2500);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullReloadsEveryPage() throws Exception {
        // Each entry holds the drawer label, the watch page class, the watch request path, the
        // summary page class and the summary request path.
        Object[][] sections = {
                {"Derivatives", DerivativeMarketWatchFragment.class, "msource/getDerivative.aspx",
                        DerivativeMarketSummaryFragment.class, "msource/frmDerivatives.aspx"},
                {"Currency", CurrencyMarketWatchFragment.class, "msource/currencymostActive.aspx",
                        CurrencyMarketSummaryFragment.class, "msource/currderivativewatch.aspx"},
                {"Commodity", CommodityMarketWatchFragment.class, "BseIndiaAPI/api/CommMarketWatch/m",
                        CommodityMarketSummaryFragment.class, "BseIndiaAPI/api/CommMarketSummary/m"},
                {"IRD", IRDMarketWatchFragment.class, "msource/currderivativewatch.aspx",
                        IRDMarketSummaryFragment.class, "msource/currderivativewatch.aspx"}};
        // The running server, used to count requests per path.
        MarketDataServer server = MarketDataServer.start();
        for (Object[] section : sections) {
            for (int tab = 0; tab < 2; tab++) {
                // Opens the section on the tab whose page is pulled in this pass.
                HomeActivity home = section((String) section[0], tab);
                // every first load done: the header and both pages
                header(home);
                // Both lists are waited for, so the first-load requests of either page are made
                // before the count is taken.
                RecyclerView watch = rows(home, (Class<? extends Fragment>) section[1]);
                RecyclerView summary = rows(home, (Class<? extends Fragment>) section[3]);
                // Index 2 + 2 * tab picks column 2, the watch path, for tab 0, and column 4, the
                // summary path, for tab 1.
                String path = (String) section[2 + 2 * tab];
                int before = server.hits(path);
                pull(tab == 0 ? watch : summary);
                // Waits for the count to reach exactly one above the earlier count. For IRD, both
                // pages share one path, so the same path is counted whichever page is pulled. The
                // message names the section and tab that failed.
                assertTrue(section[0] + " tab " + tab, Host.settle(() -> server.hits(path) == before + 1));
            }
        }
    }

    @Test
    public void derivativeWatchListsMostTradedAndOpensQuote() {
        HomeActivity home = section("Derivatives", 0);
        assertEquals("17 Dec 2026 | 15:30:00", header(home));
        RecyclerView list = rows(home, DerivativeMarketWatchFragment.class);
        // Nine rows are shown. Row 2, checked below, has no option type or strike in its name,
        // unlike rows 0 and 1.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("SENSEX 26Dec2026 CE 84000|612.35|800201|+72.25  +13.38%|611.80(200)|612.90(140)|18,230|",
                text(list, 0));
        assertEquals("SENSEX 26Dec2026 PE 83000|238.60|800202|-164.15  -40.76%|238.10(120)|239.00(80)|15,410|",
                text(list, 1));
        // Row 1's change is negative, and its last price is drawn in the red colour.
        assertEquals(color(home, R.color.red_2_0), color(row(list, 1), R.id.dwtextView_ltp));
        // a change above 1,000 is shown grouped, with its colour
        assertEquals("SENSEX 26Dec2026|84010.25|800101|+1,389.85  +1.68%|84005.10(40)|84012.60(60)|4,215|", text(list, 2));
        // Row 2 rises, and its last price is compared against the streaming blue colour.
        assertEquals(color(home, R.color.blueStreaming_2_0), color(row(list, 2), R.id.dwtextView_ltp));

        Bundle args = tap(home, list, 0, GetDeriQStockTradingFragment.class);
        // The quote screen gets the row's code, the third cell of row 0, under scrips.
        assertEquals("800201", args.getString("scrips"));
    }

    @Test
    public void derivativeSummarySumsEachInstrumentAndTotal() {
        HomeActivity home = section("Derivatives", 1);
        RecyclerView list = rows(home, DerivativeMarketSummaryFragment.class);
        assertEquals("Index Futures|5115|867.96|", text(list, 0));
        assertEquals("Index Options|33640|29.68|", text(list, 1));
        assertEquals("Stock Options|2210|1.18|", text(list, 3));
        // Rows 0, 1 and 3 sum to 40965 contracts and 898.82 in value. For the total of 42855 and
        // 1025.78 to add up, the unchecked row 2 must hold 1890 and 126.96.
        assertEquals("Total|42855|1025.78|", text(list, 4));
        // Only the total row's value cell is checked for bold.
        assertEquals(Typeface.BOLD, ((TextView) row(list, 4).findViewById(R.id.dstextView_value)).getTypeface().getStyle());
    }

    @Test
    public void currencySectionShowsSessionAndBothTabs() {
        HomeActivity home = section("Currency", 0);
        // The currency header shows 17:00:00, where the derivatives header shows 15:30:00.
        assertEquals("17 Dec 2026 | 17:00:00", header(home));
        TabLayout tabs = Host.current(home).getView().findViewById(R.id.tabs);
        assertEquals("Market Watch", tabs.getTabAt(0).getText().toString());
        assertEquals("Market Summary", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void currencyWatchListsMostTradedAndOpensQuoteWithExpiry() {
        HomeActivity home = section("Currency", 0);
        RecyclerView list = rows(home, CurrencyMarketWatchFragment.class);
        assertEquals(7, list.getAdapter().getItemCount());
        // The volume 1,82,340 groups in twos above the thousands, unlike the summary's three-digit
        // groups such as 396,270.
        assertEquals("USDINR 29Dec2026|85.2100|1000101|+0.1125  +0.13%|85.2075(500)|85.2125(300)|1,82,340|",
                text(list, 0));
        assertEquals("USDINR 29Dec2026 PE 85.00|0.0825|1000202|-0.0450  -35.29%|0.0800(800)|0.0850(1000)|60,210|",
                text(list, 2));

        Bundle args = tap(home, list, 0, GetCurrQStockTradingFragment.class);
        assertEquals("1000101", args.getString("scrips"));
        // The expiry reaches the quote screen as yyyy-MM-dd, matching the 29Dec2026 in the row's
        // name.
        assertEquals("2026-12-29", args.getString("Date"));
    }

    @Test
    public void currencySummarySumsEachInstrumentAndTotal() {
        HomeActivity home = section("Currency", 1);
        RecyclerView list = rows(home, CurrencyMarketSummaryFragment.class);
        assertEquals("Currency Futures|240,660|2,060.23|", text(list, 0));
        assertEquals("Currency Options|155,610|2.26|", text(list, 1));
        // 240,660 + 155,610 = 396,270 and 2,060.23 + 2.26 = 2,062.49, so the total row is the sum
        // of the two rows above it.
        assertEquals("TOTAL|396,270|2,062.49|", text(list, 2));
    }

    @Test
    public void commoditySectionShowsSessionStatus() {
        HomeActivity home = section("Commodity", 0);
        // The commodity header has no bar between date and time; the session status follows after
        // one.
        assertEquals("17 Dec 2026 23:30:00 | Close", header(home));
    }

    @Test
    public void commodityWatchListsMostTradedAndOpensQuote() {
        HomeActivity home = section("Commodity", 0);
        RecyclerView list = rows(home, CommodityMarketWatchFragment.class);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("CRUDEOIL 19Jan2027|6,108.00|250103|+64.00  +1.06%|6,107.00(10)|6,109.00(12)|3,875|", text(list, 0));
        assertEquals("SILVER 05Mar2027|91,240.00|250102|-1,275.00  -1.38%|91,230.00(2)|91,255.00(4)|2,310|", text(list, 1));

        Bundle args = tap(home, list, 0, GetComQStockTradingFragment.class);
        assertEquals("250103", args.getString("scrips"));
        // Date carries a 12-hour time with PM, Scripname is the row's first cell, and expDate is
        // the expiry in yyyy-MM-dd form.
        assertEquals("12/17/2026 11:30:00 PM", args.getString("Date"));
        assertEquals("CRUDEOIL 19Jan2027", args.getString("Scripname"));
        assertEquals("2027-01-19", args.getString("expDate"));
    }

    @Test
    public void commoditySummarySumsEachInstrumentAndTotal() {
        HomeActivity home = section("Commodity", 1);
        RecyclerView list = rows(home, CommodityMarketSummaryFragment.class);
        assertEquals("Futures|14,205|1,727.06|", text(list, 0));
        assertEquals("Options|940|0.65|", text(list, 1));
        // 14,205 + 940 = 15,145 and 1,727.06 + 0.65 = 1,727.71.
        assertEquals("TOTAL|15,145|1,727.71|", text(list, 2));
    }

    @Test
    public void irdWatchListsMostTradedUnderFirstRowsSession() {
        HomeActivity home = section("IRD", 0);
        // Same header as the currency section.
        assertEquals("17 Dec 2026 | 17:00:00", header(home));
        RecyclerView list = rows(home, IRDMarketWatchFragment.class);
        // IRD rows join change and percent with no spaces, where the other watch pages put two
        // spaces between them.
        assertEquals("728GS2034 26Dec2026|101.3150|1500101|+0.0875+0.09%|101.3100(10)|101.3250(5)|420|", text(list, 0));
        assertEquals("710GS2034 26Dec2026|100.4925|1500102|-0.1225-0.12%|100.4900(4)|100.5000(8)|185|", text(list, 1));
        // untraded: no quantities, drawn in black
        assertEquals("679GS2027 26Dec2026|99.8800|1500103|+0.0000+0.00%|99.8500(-)|99.9000(-)|0|", text(list, 3));
        // 0xFF000000 is opaque black, compared as a literal instead of a colour resource.
        assertEquals(0xFF000000, color(row(list, 3), R.id.cwtextView_value));
    }

    @Test
    public void irdSummarySumsEachInstrumentAndTotal() {
        HomeActivity home = section("IRD", 1);
        RecyclerView list = rows(home, IRDMarketSummaryFragment.class);
        assertEquals("GOI Bond Futures|605|12.23|", text(list, 0));
        assertEquals("T-Bill Futures|65|1.28|", text(list, 1));
        // 605 + 65 = 670 and 12.23 + 1.28 = 13.51.
        assertEquals("Total|670|13.51|", text(list, 2));
    }
}
