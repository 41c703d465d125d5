/*
 * Checks the home dashboard under Robolectric against a local market-data server: its index
 * header, the indices, heat-map, currency, commodity and watchlist panels, and the web page viewer
 * opened from a quote. Each test opens the home activity once the app's domain URL points at the
 * server, then waits until a known text appears anywhere in the window. It reads a panel by the
 * fragment tag it is added under, and the page that panel's pager shows. tap waits until the
 * current screen is of the expected class; back returns to HomeFragment before a panel is looked
 * up again. One test empties a server table and restores it in finally; another writes codes to
 * the app's database for the watchlist.
 */
package com.mellero.bse.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.fragments.CommodityFragment;
import com.mellero.bse.mobile.fragments.CurrencyFragment;
import com.mellero.bse.mobile.fragments.EditWatchPortFragment;
import com.mellero.bse.mobile.fragments.GetComQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetCurrQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetQuoteInnerFragment;
import com.mellero.bse.mobile.fragments.GraphSensexHeatMap;
import com.mellero.bse.mobile.fragments.HeatmapAllFragment;
import com.mellero.bse.mobile.fragments.HomeFragment;
import com.mellero.bse.mobile.fragments.IndicesBseFragment;
import com.mellero.bse.mobile.fragments.IndicesInfoFragment;
import com.mellero.bse.mobile.fragments.WatchlistFragment;
import com.mellero.bse.mobile.fragments.WebviewForURLs;
import com.mellero.bse.mobile.sqlite.PortfolioItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S4-S9 and S11: the home dashboard and its panels, the web page viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MarketDataServer.start();
    }

    /** Opens HomeActivity once the start-up domain lookup has pointed the app at the replacement. */
    static HomeActivity openHome() {
        // Fails the test if the app's domain URL never matches the server's, so the activity built
        // next loads from the server.
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        return Host.home();
    }

    /** The view of a home panel, by the tag HomeFragment gives it. */
    static View panel(HomeActivity home, String tag) {
        // Searches HomeFragment's child fragments by tag. It gives null while a panel is not
        // added, so callers can wait on it.
        Fragment panel = Host.current(home).getChildFragmentManager().findFragmentByTag(tag);
        return panel == null ? null : panel.getView();
    }

    /** The page shown by the panel's pager. */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the pager's scroll offset is the one on screen.
            // With pages w wide, page 1 sits at left w and shows once scrollX is w.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Null when no child lines up with the scroll offset.
        return null;
    }

    static String cell(View page, int cellId) {
        // Trims the cell's visible text and joins its lines with '|', for example name, price and
        // change.
        return Host.visibleText(page.findViewById(cellId)).trim().replace('\n', '|');
    }

    static boolean shows(HomeActivity home, String text) {
        // Searches every visible text under the window's decor view, not only the current
        // fragment's.
        return Host.visibleText(home.getWindow().getDecorView()).contains(text);
    }

    static void tap(HomeActivity home, View view, Class<?> screen) {
        view.performClick();
        assertTrue(Host.settle(() -> screen.isInstance(Host.current(home))));
    }

    static Bundle args(HomeActivity home) {
        return Host.current(home).getArguments();
    }

    static void back(HomeActivity home) {
        home.onBackPressed();
        // Goes back, then waits for the dashboard so its panels can be looked up again.
        assertTrue(Host.settle(() -> Host.current(home) instanceof HomeFragment));
    }

    @Test
    public void dashboardShowsSensexHeaderAndLogoOpensSensexDetail() {
        HomeActivity home = openHome();
        // The header's date appearing shows that the first answer has been drawn.
        assertTrue(Host.settle(() -> shows(home, "17 Dec 2026 15:30 | Close")));
        View root = Host.current(home).getView();
        assertEquals("83,887.47", ((TextView) root.findViewById(R.id.sensexdata)).getText().toString());
        assertEquals("1387.47", ((TextView) root.findViewById(R.id.valchange)).getText().toString());
        assertEquals("1.68%", ((TextView) root.findViewById(R.id.perchange)).getText().toString());
        // The progress bar is gone once the header has loaded.
        assertEquals(View.GONE, root.findViewById(R.id.myprogressbar).getVisibility());
        for (String tag : new String[]{"indices", "sensexHeatMap", "currency", "commodity", "watchlist", "portfolio"}) {
            // Every panel tag listed must be present under HomeFragment.
            assertTrue(tag, panel(home, tag) != null);
        }

        tap(home, root.findViewById(R.id.bsemainlogo), IndicesInfoFragment.class);
        // The logo opens index detail with code 16, the same code the heat-map graph gets below.
        assertEquals("16", args(home).getString("scrips"));
    }

    @Test
    public void indicesPanelPagesIndicesAndOpensIndexDetail() throws Exception {
        HomeActivity home = openHome();
        assertTrue(Host.settle(() -> shows(home, "S&P BSE DOLLEX 30")));
        ViewPager pager = panel(home, "indices").findViewById(R.id.pager_indices);
        assertEquals(2, pager.getAdapter().getCount());
        View first = page(pager);
        assertEquals("S&P BSE SENSEX|83,887.47|+1387.47  +1.68%", cell(first, R.id.cell_11));
        assertEquals("S&P BSE MidCap|46,125.61|-674.39  -1.44%", cell(first, R.id.cell_22));
        pager.setCurrentItem(1, false);
        // setCurrentItem without smooth scroll; the wait holds until another child sits at the
        // scroll offset.
        assertTrue(Host.settle(() -> page(pager) != first));
        View second = page(pager);
        assertEquals("S&P BSE DOLLEX 30|8,839.81|+139.81  +1.61%", cell(second, R.id.cell_22));
        // The second page has fewer indices than cells, and the spare cell is invisible rather
        // than gone.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.cell_23).getVisibility());

        tap(home, second.findViewById(R.id.cell_12), IndicesInfoFragment.class);
        assertEquals("42", args(home).getString("scrips"));
        back(home);
        assertTrue(Host.settle(() -> shows(home, "S&P BSE DOLLEX 30")));

        // Refresh asks the page count and both pages again.
        MarketDataServer server = MarketDataServer.start();
        int asked = server.hits("bseindia/api/Indexmasternew/GetData");
        panel(home, "indices").findViewById(R.id.img_refresh_title).performClick();
        // Compared with ==, so the wait ends only when the count is exactly three above the
        // earlier one.
        assertTrue(Host.settle(() -> server.hits("bseindia/api/Indexmasternew/GetData") == asked + 3));
        // The panel's heat-map title icon opens IndicesBseFragment.
        tap(home, panel(home, "indices").findViewById(R.id.img_heatMap_title), IndicesBseFragment.class);
    }

    @Test
    public void heatMapPanelShowsSensexStocksAndItsIconsOpenTheirScreens() {
        HomeActivity home = openHome();
        assertTrue(Host.settle(() -> shows(home, "HINDUNILVR")));
        View panel = panel(home, "sensexHeatMap");
        ViewPager pager = panel.findViewById(R.id.pager_sensexheatMap);
        assertEquals(5, pager.getAdapter().getCount());
        View first = page(pager);
        assertEquals("RELIANCE|2,923.42|-92.50  -3.07%", cell(first, R.id.cell_11));
        assertEquals("ICICIBANK|2,156.71|+31.05  +1.46%", cell(first, R.id.cell_13));

        // Tapping a stock cell opens an equity quote for that stock's code.
        tap(home, first.findViewById(R.id.cell_13), GetQuoteInnerFragment.class);
        assertEquals("532174", args(home).getString("scrips"));
        assertEquals("EQ", args(home).getString("type"));
        back(home);

        // The panel is looked up again after going back, rather than reusing the earlier view
        // reference.
        View again = panel(home, "sensexHeatMap");
        again.findViewById(R.id.img_graph_title).performClick();
        // The graph icon starts an activity instead of a fragment, so the started Intent is read
        // from Robolectric's shadow of the activity.
        Intent graph = shadowOf(home).getNextStartedActivity();
        assertEquals(GraphSensexHeatMap.class.getName(), graph.getComponent().getClassName());
        assertEquals("16", graph.getStringExtra("strIndexScripCode"));
        // The default is true, so a false result can only come from an extra the app set.
        assertEquals(false, graph.getBooleanExtra("isScripCode", true));
        tap(home, again.findViewById(R.id.img_heatMap_title), IndicesInfoFragment.class);
        // Opened from the heat-map title, index detail gets no arguments, unlike the logo's code
        // 16.
        assertNull(args(home));
        back(home);
        tap(home, panel(home, "sensexHeatMap").findViewById(R.id.img_heat_all), HeatmapAllFragment.class);
    }

    /** The quote screen's title and price, once its answer has come. */
    static String quoted(HomeActivity home) {
        View quote = Host.current(home).getView();
        // Waits for the price cell to fill, which shows the quote's answer has arrived.
        assertTrue(Host.settle(() -> cell(quote, R.id.lblSensexValue).length() > 0));
        return cell(quote, R.id.lbltitle) + " " + cell(quote, R.id.lblSensexValue);
    }

    @Test
    public void currencyPanelPagesContractsAndOpensCurrencyQuote() {
        HomeActivity home = openHome();
        assertTrue(Host.settle(() -> shows(home, "USDINR 29Dec2026 PE")));
        View panel = panel(home, "currency");
        ViewPager pager = panel.findViewById(R.id.pager_indices);
        assertEquals(2, pager.getAdapter().getCount());
        View first = page(pager);
        // Each cell shows name, expiry as dd-MMM-yyyy, price and change.
        assertEquals("USDINR 29Dec2026|29-Dec-2026|85.21|+0.1125  +0.13%", cell(first, R.id.cell_11));
        assertEquals("EURINR 29Dec2026|29-Dec-2026|92.14|-0.3350  -0.36%", cell(first, R.id.cell_13));

        tap(home, first.findViewById(R.id.cell_13), GetCurrQStockTradingFragment.class);
        assertEquals("1000103", args(home).getString("scrips"));
        // Date gets the expiry in the panel's dd-MMM-yyyy form, not the yyyy-MM-dd form the
        // currency watch list passes.
        assertEquals("29-Dec-2026", args(home).getString("Date"));
        // The quote shows four decimals, where the panel cell showed 92.21.
        assertEquals("EURINR 29Dec2026 92.1450", quoted(home));
        back(home);
        tap(home, panel(home, "currency").findViewById(R.id.img_heatMap_title), CurrencyFragment.class);
    }

    @Test
    public void commodityPanelPagesContractsKeepsItsOwnPagesAndOpensCommodityQuote() {
        HomeActivity home = openHome();
        assertTrue(Host.settle(() -> shows(home, "SILVER")));
        View panel = panel(home, "commodity");
        ViewPager pager = panel.findViewById(R.id.pager_indices);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("GOLD 05Feb2027|05-Feb-2027|78,310.00|+405.00  +0.52%", cell(page(pager), R.id.cell_11));
        // The panel's change, -1275.00, is not grouped, unlike the commodity watch list's
        // -1,275.00.
        assertEquals("SILVER 05Mar2027|05-Mar-2027|91,240.00|-1275.00  -1.38%", cell(page(pager), R.id.cell_12));

        // Going to the third page and back builds the first page again; it shows commodities, not
        // the indices that the indices panel keeps in DataModel.
        pager.setCurrentItem(2, false);
        assertTrue(Host.settle(() -> shows(home, "CE 79000")));
        pager.setCurrentItem(0, false);
        // Waits for a laid-out page whose first cell is a commodity again.
        assertTrue(Host.settle(() -> page(pager) != null && cell(page(pager), R.id.cell_11).startsWith("GOLD")));

        tap(home, page(pager).findViewById(R.id.cell_12), GetComQStockTradingFragment.class);
        Bundle args = args(home);
        assertEquals("250102", args.getString("scrips"));
        // Date here is an ISO date-time and expDate is the dd-MMM-yyyy expiry; the commodity watch
        // list passes other forms.
        assertEquals("2026-12-17T23:30:00", args.getString("Date"));
        assertEquals("SILVER 05Mar2027", args.getString("Scripname"));
        assertEquals("05-Mar-2027", args.getString("expDate"));
        assertEquals("SILVER 05Mar2027 91240.00", quoted(home));
        back(home);
        tap(home, panel(home, "commodity").findViewById(R.id.img_heatMap_title), CommodityFragment.class);
    }

    @Test
    public void commodityPanelIsHiddenWhenNoContractsTrade() throws Exception {
        // The server's own row list is emptied in place, so later requests see no commodity
        // contracts.
        List<Map<String, String>> rows = MarketDataServer.start().data.table("deriv_commodity");
        // Copied first, so that finally can put every row back.
        List<Map<String, String>> saved = new ArrayList<>(rows);
        rows.clear();
        try {
            HomeActivity home = openHome();
            // Waits for the currency panel's content, so loading has got at least that far before
            // the container is checked.
            assertTrue(Host.settle(() -> shows(home, "JPYINR")));
            View container = Host.current(home).getView().findViewById(R.id.commodity_container);
            assertTrue(Host.settle(() -> container.getVisibility() == View.GONE));
        } finally {
            // Puts the rows back for later tests that share the server.
            rows.addAll(saved);
        }
    }

    @Test
    public void watchlistPanelShowsSavedScripsByNameAndOpensTheirQuotes() {
        HomeActivity home = openHome();
        // Saved earlier from the quote screens: six equities, a currency contract (not shown here)
        // and, on the second page, an equity and a code the server does not know.
        for (String code : new String[]{"500875", "500325", "532540", "500209", "1000101", "500180", "532174", "500112", "599999"}) {
            // Each code is saved straight into the app's database, in the order listed.
            HomeActivity.db.addToPortfolioDirect(new PortfolioItem(code, code, 0, 0, "17/12/2026"));
        }
        // Opens Home again from the drawer, so the panel is built after the entries are saved.
        Host.drawer(home, "Home");
        assertTrue(Host.settle(() -> shows(home, "HDFCBANK")));
        ViewPager pager = panel(home, "watchlist").findViewById(R.id.pager_watchlist);
        assertEquals(2, pager.getAdapter().getCount());
        View first = page(pager);
        // The first page lists names alphabetically, HDFCBANK to TCS, not in the order they were
        // saved.
        assertEquals("HDFCBANK|7,999.11|-201.77  -2.46%", cell(first, R.id.cell_11));
        assertEquals("INFY|1,378.43|-48.23  -3.38%", cell(first, R.id.cell_12));
        assertEquals("ITC|3,363.89|+142.89  +4.44%", cell(first, R.id.cell_13));
        // The change shows as -92.5 here, against -92.50 in the heat-map panel for the same stock.
        assertEquals("RELIANCE|2,923.42|-92.5  -3.07%", cell(first, R.id.cell_21));
        assertEquals("TCS|1,747.87|-64.79  -3.57%", cell(first, R.id.cell_22));
        pager.setCurrentItem(1, false);
        assertTrue(Host.settle(() -> shows(home, "SBIN")));
        assertEquals("ICICIBANK|2,156.71|+31.05  +1.46%", cell(page(pager), R.id.cell_11));
        assertEquals("SBIN|3,182.23|-7.53  -0.24%", cell(page(pager), R.id.cell_12));

        // cell_12 of the second page is SBIN, so its code 500112 is the one expected below.
        tap(home, page(pager).findViewById(R.id.cell_12), GetQuoteInnerFragment.class);
        assertEquals("500112", args(home).getString("scrips"));
        assertEquals("EQ", args(home).getString("type"));
        back(home);
        tap(home, panel(home, "watchlist").findViewById(R.id.img_heatMap_title), WatchlistFragment.class);
    }

    @Test
    public void emptyWatchlistInvitesToAddScrips() {
        HomeActivity home = openHome();
        // Nothing is saved in this test, so the panel shows its empty message and hides the pager.
        assertTrue(Host.settle(() -> panel(home, "watchlist") != null));
        View empty = panel(home, "watchlist").findViewById(R.id.txt_noScrips);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, panel(home, "watchlist").findViewById(R.id.pager_watchlist).getVisibility());
        // The empty message itself opens the edit screen.
        tap(home, empty, EditWatchPortFragment.class);
    }

    @Test
    public void webPageViewerOpensTheStockReachPageFullScreen() {
        HomeActivity home = openHome();
        assertTrue(Host.settle(() -> shows(home, "RELIANCE")));
        ViewPager pager = panel(home, "sensexHeatMap").findViewById(R.id.pager_sensexheatMap);
        // The first page's cell_11 is RELIANCE, whose quote has code 500325.
        tap(home, page(pager).findViewById(R.id.cell_11), GetQuoteInnerFragment.class);

        tap(home, Host.current(home).getView().findViewById(R.id.topeventlayout), WebviewForURLs.class);
        WebView web = Host.current(home).getView().findViewById(R.id.webview2);
        // The loaded URL carries the quote's code, 500325, as scripcd.
        assertEquals("http://m.market.example/StockReachApp.aspx?scripcd=500325", shadowOf(web).getLastLoadedUrl());
        // The toolbar and tabs are gone while the viewer shows, leaving it full screen.
        assertEquals(View.GONE, home.toolbar.getVisibility());
        assertEquals(View.GONE, home.tabLayout.getVisibility());

        home.onBackPressed();
        // Back returns to the quote rather than the dashboard, and the toolbar and tabs show
        // again.
        assertTrue(Host.settle(() -> Host.current(home) instanceof GetQuoteInnerFragment));
        assertEquals(View.VISIBLE, home.toolbar.getVisibility());
        assertEquals(View.VISIBLE, home.tabLayout.getVisibility());
    }
}
