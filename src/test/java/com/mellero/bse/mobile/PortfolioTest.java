/*
 * Tests the watchlist, the portfolio and the Home portfolio panel against the market-data stub.
 * Each test stores rows in HomeActivity.db, then drives the screens as a user would through the
 * drawer, taps, swipes and dialogs. Watchlist rows are stored with quantity 0, rate 0 and no date,
 * and holdings with all three. The two kinds are told apart throughout, from the toasts on adding
 * to the totals, which count only holdings. Each UI test first waits until AppConstants.domainurl
 * points at the stub so that quotes come from it, and the 800dp height keeps every list row laid
 * out at once, which the helpers require.
 */
package com.mellero.bse.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.fragments.EditWatchPortFragment;
import com.mellero.bse.mobile.fragments.GetCurrQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetQuoteFragment;
import com.mellero.bse.mobile.fragments.GetQuoteInnerFragment;
import com.mellero.bse.mobile.fragments.PortfolioInnerFragment;
import com.mellero.bse.mobile.fragments.PortfolioSummaryFragment;
import com.mellero.bse.mobile.models.DataModel;
import com.mellero.bse.mobile.sqlite.DatabaseHandler;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.PortfolioCalculation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W1-W3 watchlist, O1-O3 portfolio and S10 the home portfolio panel, against msource/watchlistandroid.aspx. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PortfolioTest {

    /**
     * Started once for the class, so every test's requests reach the same stub.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        MarketDataServer.start();
    }

    /** HomeActivity once the start-up has pointed the app at the replacement. */
    private static HomeActivity home() {
        // Until start-up has set domainurl to the stub's address, requests would go elsewhere, so
        // each UI test begins here.
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        return Host.home();
    }

    /** The device's stored state: a watchlist row (no quantity, no rate) or a holding. */
    private static void watch(String code, String name) {
        // Quantity 0, rate 0.0 and an empty date make a watchlist row rather than a holding.
        HomeActivity.db.addToPortfolioDirect(new PortfolioItem(code, name, 0, 0.0, ""));
    }

    /**
     * Three holdings whose totals later tests check; at cost they come to 10×2800 + 5×1900 +
     * 20×3000 = 97,500.
     */
    private static void holdings() {
        HomeActivity.db.addToPortfolioMigrate(new PortfolioItem("500325", "RELIANCE", 10, 2800.0, "01/12/2026"));
        HomeActivity.db.addToPortfolioMigrate(new PortfolioItem("532540", "TCS", 5, 1900.0, "01/12/2026"));
        HomeActivity.db.addToPortfolioMigrate(new PortfolioItem("500875", "ITC", 20, 3000.0, "01/12/2026"));
    }

    /** The list with this id once it shows this many rows. */
    private static RecyclerView list(HomeActivity home, int id, int rows) {
        // Both the adapter's count and the laid-out child count must reach rows. The adapter can
        // hold the data before the rows exist as views, and the tests read rows through
        // getChildAt.
        assertTrue(Host.settle(() -> {
            RecyclerView rv = home.findViewById(id);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows
                    && rv.getChildCount() == rows;
        }));
        return home.findViewById(id);
    }

    private static String text(View view) {
        return Host.visibleText(view);
    }

    private static String shown(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // performClick skips hit-testing, so the view gets the click even where another view
        // covers it.
        view.performClick();
        Host.run(200);
    }

    private static AlertDialog confirm(String message) {
        // Fails unless the newest dialog shows exactly this message, so a wrong confirmation is
        // caught before its button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** A finger dragged across the view, as a user swipes. */
    private static void swipe(View view, float x0, float x1) {
        // The drag runs from x0 to x1 in ten equal moves 10 ms apart at height 10 and ends 120 ms
        // after the down event; swipe(view, 250, 100) moves 15 px left each step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, 10, 0));
        Host.wait(300);
    }

    @Test
    public void watchlistShowsQuotesSortedOpensQuoteRemovesAndAdds() {
        HomeActivity home = home();
        watch("532540", "TCS");
        watch("500325", "RELIANCE");
        watch("500875", "ITC");
        Host.drawer(home, "Watchlist");
        RecyclerView rv = list(home, R.id.recyclerview, 3);
        // Rows come sorted by served name, not in stored order, and volume uses Indian grouping
        // (9,35,229). The change percentage is taken against the previous price: 142.89 / (3363.89
        // − 142.89) = 4.44%.
        assertEquals("ITC Ltd\n3363.89\n9,35,229\n+142.89  +4.44%\n3363.84(4676)\n3363.94(3117)\n", text(rv.getChildAt(0)));
        assertEquals("Reliance Industries Ltd\n2923.42\n15,53,810\n-92.50  -3.07%\n2923.37(7769)\n2923.47(5179)\n",
                text(rv.getChildAt(1)));
        assertEquals("Tata Consultancy Services Ltd\n1747.87\n21,02,113\n-64.79  -3.57%\n1747.82(10510)\n1747.92(7007)\n",
                text(rv.getChildAt(2)));

        // Tapping row 1 (code 500325) opens its equity quote with the code and type EQ as
        // arguments; back returns to the list.
        tap(rv.getChildAt(1).findViewById(R.id.reliewheader));
        Fragment quote = Host.current(home);
        assertTrue(quote instanceof GetQuoteInnerFragment);
        assertEquals("500325", quote.getArguments().getString("scrips"));
        assertEquals("EQ", quote.getArguments().getString("type"));
        home.onBackPressed();

        SwipeRevealLayout itc = (SwipeRevealLayout) list(home, R.id.recyclerview, 3).getChildAt(0);
        // A 150 px leftward drag opens row 0's (500875) swipe layout to reveal its delete icon.
        swipe(itc, 250, 100);
        assertTrue(itc.isOpened());
        tap(itc.findViewById(R.id.imgDelete));
        rv = list(home, R.id.recyclerview, 2);
        assertTrue(text(rv).contains("Reliance Industries Ltd") && !text(rv).contains("ITC Ltd"));

        // Row 1 is now 532540; its long-press menu has Remove as item 0, which leaves 500325 as
        // the only stored code.
        rv.getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        rv = list(home, R.id.recyclerview, 1);
        assertTrue(text(rv).startsWith("Reliance Industries Ltd\n"));
        assertArrayEquals(new String[]{"500325"}, HomeActivity.db.getAllScripcode());

        // The add icon opens the search in watchlist mode.
        tap(home.findViewById(R.id.img_addWatchlist));
        assertTrue(Host.current(home) instanceof GetQuoteFragment);
        assertEquals("watchlist", Host.current(home).getArguments().getString("EditType"));
    }

    @Test
    public void watchlistShowsContractsFromTheirTablesAndOpensTheirQuotes() {
        HomeActivity home = home();
        watch("1000101", "USDINR 29Dec2026");
        watch("800201", "SENSEX 26Dec2026 CE 84000");
        Host.drawer(home, "Watchlist");
        // Contract rows are sorted by name like equity rows, and the currency contract shows four
        // decimals.
        RecyclerView rv = list(home, R.id.recyclerview, 2);
        assertEquals("SENSEX 26Dec2026 CE 84000\n612.35\n18,230\n+72.25  +13.38%\n611.80(200)\n612.90(140)\n",
                text(rv.getChildAt(0)));
        assertEquals("USDINR 29Dec2026\n85.2100\n1,82,340\n+0.11  +0.13%\n85.2075(500)\n85.2125(300)\n",
                text(rv.getChildAt(1)));
        // The currency row opens the currency quote screen, not the equity one.
        tap(rv.getChildAt(1).findViewById(R.id.reliewheader));
        assertTrue(Host.current(home) instanceof GetCurrQStockTradingFragment);
        assertEquals("1000101", Host.current(home).getArguments().getString("scrips"));
    }

    /** The Home screen's portfolio panel (the watchlist panel has a prompt of the same id). */
    private static View panel(HomeActivity home) {
        // Looks only among the current fragment's children, and returns null while the panel
        // fragment is absent or has no view yet, which the caller waits out.
        for (android.support.v4.app.Fragment f : Host.current(home).getChildFragmentManager().getFragments()) {
            if (f instanceof com.mellero.bse.mobile.fragments.HomePortfolioFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void editScreenSetsQuantityRateDateThenSavesAndDeletes() {
        HomeActivity home = home();
        watch("532540", "TCS");
        watch("500325", "RELIANCE");
        Host.drawer(home, "Home");
        assertTrue(Host.settle(() -> panel(home) != null));
        // With watchlist rows but no holdings the panel shows this prompt; tapping it opens the
        // edit screen, which lists both stored rows sorted by name.
        View prompt = panel(home).findViewById(R.id.txt_noScrips);
        assertTrue(Host.settle(() -> prompt.getVisibility() == View.VISIBLE));
        tap(prompt);
        assertTrue(Host.current(home) instanceof EditWatchPortFragment);
        RecyclerView rv = list(home, R.id.lv_watch_port, 2);
        View row = rv.getChildAt(0);
        assertTrue(text(row).startsWith("RELIANCE\n"));

        EditText qty = row.findViewById(R.id.edit_watch_port_qty);
        EditText rate = row.findViewById(R.id.edit_watch_port_rate);
        // Emptying a field after text was entered raises a toast naming what is missing.
        qty.setText("12");
        qty.setText("");
        assertEquals("Please enter quantity", ShadowToast.getTextOfLatestToast());
        qty.setText("10");
        rate.setText("");
        assertEquals("Please enter rate", ShadowToast.getTextOfLatestToast());
        rate.setText("2800.5");
        tap(row.findViewById(R.id.edit_watch_port_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker may not go past now; the minute of slack covers time passing between the
        // dialog's creation and this check.
        assertTrue(picker.getDatePicker().getMaxDate() >= System.currentTimeMillis() - 60000);
        // DatePicker months count from 0, so month 10 shows as 11 in the day/month/year text.
        picker.updateDate(2024, 10, 7);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("07/11/2024", ((EditText) row.findViewById(R.id.edit_watch_port_date)).getText().toString());

        tap(home.findViewById(R.id.img_save));
        tap(confirm("Save the changes?").getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        // Only the row given a quantity becomes a holding; the other stays a watchlist row, so
        // getAllPortfolio returns one item.
        List<PortfolioItem> held = HomeActivity.db.getAllPortfolio();
        assertEquals(1, held.size());
        assertEquals("500325 10 2800.5 07/11/2024", held.get(0).getScripCode() + " " + held.get(0).getQuantity()
                + " " + held.get(0).getRate() + " " + held.get(0).getDate());
        rv = list(home, R.id.lv_watch_port, 2);
        // The saved rate is shown back with two decimals.
        assertEquals("2800.50", ((EditText) rv.getChildAt(0).findViewById(R.id.edit_watch_port_rate)).getText().toString());

        // Deleting row 1 (532540) asks for confirmation and leaves 500325 as the only stored code.
        tap(rv.getChildAt(1).findViewById(R.id.img_delete));
        tap(confirm("Delete this scrip?").getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Scrip deleted", ShadowToast.getTextOfLatestToast());
        list(home, R.id.lv_watch_port, 1);
        assertArrayEquals(new String[]{"500325"}, HomeActivity.db.getAllScripcode());

        tap(home.findViewById(R.id.img_addWatchlist));
        // From the edit screen the add icon opens the search in Portfolio mode.
        assertEquals("Portfolio", Host.current(home).getArguments().getString("EditType"));
    }

    @Test
    public void addingAScripKeepsOneRowPerCodeWithItsToasts() {
        // Works on the database directly, so no activity is needed.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication(), DatabaseHandler.DB_NAME);
        assertTrue(db.addToPortfolioDirect(new PortfolioItem("500325", "Reliance Industries Ltd", 0, 0.0, "")));
        assertEquals("Security inserted successfully", ShadowToast.getTextOfLatestToast());
        // A duplicate code still returns true but only toasts; the wording depends on whether the
        // stored row is a watchlist row or a holding.
        assertTrue(db.addToPortfolioDirect(new PortfolioItem("500325", "Reliance Industries Ltd", 0, 0.0, "")));
        assertEquals("Scrip Code already exists in Watchlist", ShadowToast.getTextOfLatestToast());
        db.addToPortfolioMigrate(new PortfolioItem("532540", "TCS", 5, 1900.0, "01/12/2026"));
        assertTrue(db.addToPortfolioDirect(new PortfolioItem("532540", "TCS", 0, 0.0, "")));
        assertEquals("Scrip Code already exists in Portfolio. Please modify quantity, rate to update the Portfolio",
                ShadowToast.getTextOfLatestToast());
        // A null code is refused with false and a failure toast.
        assertFalse(db.addToPortfolioDirect(new PortfolioItem(null, "no code", 0, 0.0, "")));
        assertEquals("Failed to add Security", ShadowToast.getTextOfLatestToast());
        // Two rows are stored in all, one of them a holding.
        assertEquals(2, db.getPortfolioCount());
        assertEquals(1, db.getAllPortfolio().size());
    }

    @Test
    public void portfolioSummaryTotalsThenHoldingsWithTheirChanges() {
        HomeActivity home = home();
        holdings();
        // This watchlist row has no quantity and stays out of every total.
        watch("500209", "INFY");
        Host.drawer(home, "Portfolio");
        RecyclerView summary = list(home, R.id.lv_portfolio, 1);
        // Current value is 20×3363.89 + 10×2923.42 + 5×1747.87 = 105,251.35. Overall gain is
        // 105,251.35 − 97,500 = 7,751.35, or 7.95% of cost. Today's gain is 20×142.89 − 10×92.50 −
        // 5×64.79 = 1,608.85.
        assertEquals("App Portfolio\nCurrent value\nOverall gain\nToday's gain\n105,251.35\n7,751.35(7.95%)\n1,608.85\n",
                text(summary.getChildAt(0)));

        tap(((ViewGroup) summary.getChildAt(0)).getChildAt(0));
        assertTrue(Host.current(home) instanceof PortfolioInnerFragment);
        // Today's 1.55% is over the previous value: 1,608.85 / (105,251.35 − 1,608.85) = 1.55%.
        assertEquals("1,608.85(1.55%)", shown(home, R.id.txt_port_todays));
        assertEquals("7,751.35(7.95%)", shown(home, R.id.txt_port_overall));
        assertEquals("105,251.35", shown(home, R.id.txt_port_values));
        RecyclerView rows = list(home, R.id.lv_portfolio_inner, 3);
        // Holding rows are sorted by name, each with value, today's gain and overall gain; for
        // 500875, 20×3363.89 = 67,277.80 and 67,277.80 − 60,000 = 7,277.80.
        assertEquals("ITC Ltd\n3,363.89(142.89)\nQty\n20\nValue\n67,277.80\nToday\n2,857.80\nOverall\n7,277.80\n",
                text(rows.getChildAt(0)));
        assertEquals("Reliance Industries Ltd\n2,923.42(-92.50)\nQty\n10\nValue\n29,234.20\nToday\n-925.00\nOverall\n1,234.20\n",
                text(rows.getChildAt(1)));
        assertEquals("Tata Consultancy Services Ltd\n1,747.87(-64.79)\nQty\n5\nValue\n8,739.35\nToday\n-323.95\nOverall\n-760.65\n",
                text(rows.getChildAt(2)));

        // The first child of row 2 (532540) opens its quote.
        tap(((ViewGroup) rows.getChildAt(2)).getChildAt(0));
        assertTrue(Host.current(home) instanceof GetQuoteInnerFragment);
        assertEquals("532540", Host.current(home).getArguments().getString("scrips"));
    }

    @Test
    public void portfolioToastsForNoScripAndForScripsWithoutQuantity() {
        HomeActivity home = home();
        Host.drawer(home, "Portfolio");
        // With nothing stored the Portfolio item toasts "No scrip found"; with only a watchlist
        // row it asks for a quantity instead.
        assertEquals("No scrip found", ShadowToast.getTextOfLatestToast());
        watch("500325", "RELIANCE");
        Host.drawer(home, "Portfolio");
        assertEquals("You have to add quantity in scrip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calculationTotalsFromServedPricesAndHoldingsSortedByName() {
        // The served records are separated by '#'. Record 1 answers the second code asked for and,
        // with the '#' that split removed put back, equals the watchlist answer for that code.
        String[] records = new Fetch().getPortfolioData("500875,532540,500325").split("#");
        assertEquals(new Fetch().getWatchListData("532540"), records[1] + "#");
        // Item 4's code 50087 is a prefix of 500875 but has no record of its own. The expected
        // total quantity 35 = 10 + 5 + 20 and the three held rows show that it is left out.
        List<PortfolioItem> items = Arrays.asList(
                new PortfolioItem(1, "500325", "RELIANCE", 10, 2800.0, "01/12/2026"),
                new PortfolioItem(2, "532540", "TCS", 5, 1900.0, "01/12/2026"),
                new PortfolioItem(3, "500875", "ITC", 20, 3000.0, "01/12/2026"),
                new PortfolioItem(4, "50087", "NOQUOTE", 1, 1.0, "01/12/2026"));
        // The result reads value@quantity@today@overall@overall%@today%, with the same figures as
        // worked out in portfolioSummaryTotalsThenHoldingsWithTheirChanges.
        assertEquals("105,251.35@35.00@1,608.85@7,751.35@7.95@1.55", new PortfolioCalculation().calculate(records, items));
        // calculate leaves its per-holding rows in the DataModel singleton, sorted by stored name.
        String[] held = DataModel.getInstance().getPortFolioData();
        assertEquals(3, held.length);
        // The 12.13 is the holding's overall gain over its cost: 7,277.80 / 60,000 = 12.13%.
        assertEquals("500875@ITC@3363.89@67,277.80@20@2,857.80@7,277.80@4.44@12.13@142.89@@ITC Ltd@#", held[0]);
        assertTrue(held[1].startsWith("500325@RELIANCE@") && held[2].startsWith("532540@TCS@"));
        // For 532540: (8,739.35 − 9,500) / 9,500 = −8.01%.
        assertEquals("-8.01", held[2].split("@")[8]);
    }

    @Test
    public void homePanelShowsTodaysAndOverallChangeAndOpensPortfolio() {
        HomeActivity home = home();
        holdings();
        Host.drawer(home, "Home");
        // The panel fills in once the quotes arrive, so an empty field means not loaded yet.
        assertTrue(Host.settle(() -> shown(home, R.id.txt_change_today_portfolio).length() > 0));
        assertEquals("1,608.85", shown(home, R.id.txt_change_today_portfolio));
        assertEquals("1.55%", shown(home, R.id.txt_change_today_portfolioPer));
        assertEquals("7,751.35", shown(home, R.id.txt_ltp_overall_portfolio));
        assertEquals("7.95%", shown(home, R.id.txt_change_overall_portfolio));

        // Tapping the overall block opens the portfolio summary.
        tap(home.findViewById(R.id.portfolio_overall));
        assertTrue(Host.current(home) instanceof PortfolioSummaryFragment);
    }
}
