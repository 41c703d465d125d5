/*
 * Checks the Equity section's five lists, the SME section's two pages and pull-to-refresh on the
 * gainers list, under Robolectric against a local market-data server. Before each test, the home
 * activity is created only once the app's domain URL equals the server's base URL. Each test calls
 * open, which takes the drawer to a section, taps a tab when it is not the first, and returns that
 * page's list. The test then compares row text, text colours and the arguments of the quote screen
 * a tapped row opens. The server is kept in a static field so the refresh test can count its
 * requests per path.
 */
package com.mellero.bse.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.fragments.Equity52WeekHighFragment;
import com.mellero.bse.mobile.fragments.Equity52WeekLowFragment;
import com.mellero.bse.mobile.fragments.EquityGainerFragment;
import com.mellero.bse.mobile.fragments.EquityLoserFragment;
import com.mellero.bse.mobile.fragments.EquityTopTurnoverFragment;
import com.mellero.bse.mobile.fragments.GetQuoteInnerFragment;
import com.mellero.bse.mobile.fragments.SMEMarketStatisticsFragment;
import com.mellero.bse.mobile.fragments.SMEMarketWatchFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.host.EquityScreens.list;
import static stubs.host.EquityScreens.opened;
import static stubs.host.EquityScreens.page;
import static stubs.host.EquityScreens.pull;
import static stubs.host.EquityScreens.row;
import static stubs.host.EquityScreens.tab;
import static stubs.host.EquityScreens.tapRow;

/**
 * E1-E5 the Equity section's five lists, M1-M2 the SME section, as the drawer opens them; the
 * lists' pull to refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class EquityTest {
    /**
     * Shared by every test; only the refresh test reads its request counts.
     */
    private static MarketDataServer server;
    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketDataServer.start();
    }

    @Before
    public void openHome() {
        // Waits until the app's domain URL equals the server's, failing the test if it never does,
        // so the activity built next loads from the server.
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        home = Host.home();
    }

    /** Opens a section from the drawer, taps its tab and gives that page's list. */
    private RecyclerView open(String section, int tab, Class<? extends Fragment> page) {
        Host.drawer(home, section);
        // Tab 0 is left as the page the section shows when it opens.
        if (tab > 0) {
            tab(home, tab);
        }
        return list(page(home, page));
    }

    private int color(int id) {
        // Resources.getColor without a theme; the result compares as an ARGB int with
        // getCurrentTextColor.
        return home.getResources().getColor(id);
    }

    private static int textColor(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getCurrentTextColor();
    }

    private void assertQuoteOpened(String code) {
        // The arguments of the opened quote screen; the type must be EQ for these lists.
        Bundle args = opened(home, GetQuoteInnerFragment.class);
        assertEquals(code, args.getString("scrips"));
        assertEquals("EQ", args.getString("type"));
    }

    @Test
    public void gainersByRiseInPercentAndRowOpensQuote() {
        RecyclerView list = open("Equity", 0, EquityGainerFragment.class);
        assertEquals("17 Dec 2026 15:30 | Close",
                ((TextView) Host.current(home).getView().findViewById(R.id.lbldatetime)).getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());
        // Rows run from the largest rise in percent, 4.87%, down to the tenth, 1.65%.
        assertEquals("Bajaj Finance Ltd\n6713.46\n+311.85\n+4.87%", row(list, 0));
        assertEquals("Larsen & Toubro Ltd\n6462.97\n+104.77\n+1.65%", row(list, 9));
        // Row 1 is tapped even though only rows 0 and 9 are checked; its code is the one the quote
        // screen must get.
        tapRow(list, 1);
        assertQuoteOpened("532281");
    }

    @Test
    public void losersByFallInPercentAndRowOpensQuote() {
        RecyclerView list = open("Equity", 1, EquityLoserFragment.class);
        assertEquals(10, list.getAdapter().getItemCount());
        // The largest fall comes first, -4.26%, and row 9 holds -2.34%.
        assertEquals("Tata Motors Ltd\n3224.55\n-143.40\n-4.26%", row(list, 0));
        assertEquals("UltraTech Cement Ltd\n2051.82\n-49.27\n-2.34%", row(list, 9));
        tapRow(list, 0);
        assertQuoteOpened("500570");
    }

    @Test
    public void topTurnoverByPriceTimesVolumeAndRowOpensQuote() {
        RecyclerView list = open("Equity", 2, EquityTopTurnoverFragment.class);
        assertEquals(10, list.getAdapter().getItemCount());
        // Rows are ordered by the third figure: 2179.82 comes before 2169.26.
        assertEquals("Wipro Ltd\n8132.42\n2179.82", row(list, 0));
        assertEquals("Hindalco Industries Ltd\n6375.09\n2169.26", row(list, 1));
        // The price colour follows each row's direction: green for row 0 and red for row 1.
        assertEquals(color(R.color.green_2_0), textColor(list, 0, R.id.turnoverltp));
        assertEquals(color(R.color.red_2_0), textColor(list, 1, R.id.turnoverltp));
        tapRow(list, 0);
        assertQuoteOpened("507685");
    }

    @Test
    public void weekHighListsScripsAtTheir52WeekHigh() {
        RecyclerView list = open("Equity", 3, Equity52WeekHighFragment.class);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Bajaj Finance Ltd\n6739.00\n6713.46", row(list, 0));
        assertEquals("Reliance Industries Ltd\n3027.21\n2923.42", row(list, 5));
        // Green on the high list; the low list below checks red.
        assertEquals(color(R.color.green_2_0), textColor(list, 0, R.id.f2scripoldltp));
        tapRow(list, 5);
        assertQuoteOpened("500325");
    }

    @Test
    public void weekLowListsScripsAtTheir52WeekLow() {
        RecyclerView list = open("Equity", 4, Equity52WeekLowFragment.class);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Infosys Ltd\n1375.94\n1378.43", row(list, 0));
        assertEquals("Nestle India Ltd\n4807.54\n5004.53", row(list, 4));
        assertEquals(color(R.color.red_2_0), textColor(list, 0, R.id.f2scripoldltp));
        tapRow(list, 0);
        assertQuoteOpened("500209");
    }

    @Test
    public void smeMarketWatchShowsSmeScripsAndRowOpensQuote() {
        RecyclerView list = open("SME", 0, SMEMarketWatchFragment.class);
        assertEquals("17 Dec 2026 15:30 | Close",
                ((TextView) Host.current(home).getView().findViewById(R.id.lbldatetime)).getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        // SME rows put change and percent in one cell and end with the volume grouped in threes.
        assertEquals("Anik Industries SME Ltd\n169.13\n+6.18 +3.79%\n648,317", row(list, 0));
        assertEquals("Mahe PC Ltd\n34.95\n-0.96 -2.67%\n136,877", row(list, 2));
        tapRow(list, 2);
        assertQuoteOpened("541006");
    }

    @Test
    public void smeMarketStatisticsCountsAndSumsSmeScrips() {
        RecyclerView list = open("SME", 1, SMEMarketStatisticsFragment.class);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Scrips Traded\n4", row(list, 0));
        assertEquals("Advances\n3", row(list, 1));
        assertEquals("Declines\n1", row(list, 2));
        assertEquals("Volume\n5391647", row(list, 4));
        // 3 advances plus 1 decline make the 4 scrips traded; row 3 is not checked.
        assertEquals("Turnover (Rs. Cr.)\n91.50", row(list, 5));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        open("Equity", 0, EquityGainerFragment.class);
        int before = server.hits("msource/gainersAndroid.aspx");
        SwipeRefreshLayout swipe = page(home, EquityGainerFragment.class).getView().findViewById(R.id.swipe_container);
        pull(swipe);
        // The spinner is checked straight after the drag, before any waiting.
        assertTrue(swipe.isRefreshing());
        // The reload comes 2500 ms after the pull, so the request count is only checked after
        // that.
        Host.wait(2500);
        // Exactly one more request to the gainers path, then the spinner stops.
        assertTrue(Host.settle(() -> server.hits("msource/gainersAndroid.aspx") == before + 1));
        assertTrue(Host.settle(() -> !swipe.isRefreshing()));
        // The list is looked up again through its page, and row 0 is compared with the first
        // load's row 0.
        assertEquals("Bajaj Finance Ltd\n6713.46\n+311.85\n+4.87%", row(list(page(home, EquityGainerFragment.class)), 0));
    }
}
