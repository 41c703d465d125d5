/*
 * Tests the quote search and the quote screens under Robolectric against the market-data stub,
 * opening each screen the way a user reaches it. The helpers chain together. search() or the
 * toolbar menu opens the search, and type() and results() wait for the answer's rows.
 * equityQuote() and fromList() open a quote from a list row, and page() picks a quote tab and
 * finds its shown page, whose rows listed() reads as '|'-joined text. The stub is held in a static
 * field so tests can count requests to a path. The stream server is started by the live-price test
 * and stopped once after the class, and each test waits for domainurl to point at the stub before
 * driving the app.
 */
package com.mellero.bse.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.fragments.BulkBlockFragment;
import com.mellero.bse.mobile.fragments.CommodityMarketWatchFragment;
import com.mellero.bse.mobile.fragments.CorporateActionFragment;
import com.mellero.bse.mobile.fragments.CorporateAnnFragment;
import com.mellero.bse.mobile.fragments.CurrencyMarketWatchFragment;
import com.mellero.bse.mobile.fragments.DebtGetQuoteOtherInfoFragment;
import com.mellero.bse.mobile.fragments.DebtRetailCorpFragment;
import com.mellero.bse.mobile.fragments.DerivativeMarketWatchFragment;
import com.mellero.bse.mobile.fragments.ETFMktWatchFragment;
import com.mellero.bse.mobile.fragments.EditWatchPortFragment;
import com.mellero.bse.mobile.fragments.EquityGainerFragment;
import com.mellero.bse.mobile.fragments.GetQResultsFragment;
import com.mellero.bse.mobile.fragments.GetQStockTradingFragment;
import com.mellero.bse.mobile.fragments.GetQuoteFragment;
import com.mellero.bse.mobile.fragments.GraphSensexHeatMap;
import com.mellero.bse.mobile.fragments.SHPFragment;
import com.mellero.bse.mobile.fragments.TechnicalFragment;
import com.mellero.bse.mobile.fragments.VotingResultsFragment;
import com.mellero.bse.mobile.fragments.WebviewForURLs;
import com.mellero.bse.mobile.sqlite.PortfolioItem;
import com.mellero.bse.mobile.utility.Utilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.EquityScreens;
import stubs.host.Host;
import stubs.market.MarketDataServer;
import stubs.stream.StreamServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Q1 the quote search, as the app opens it (the watchlist's and the portfolio's "+": add mode);
 * Q2-Q11 the equity, debt and ETF quote (202) and its tabs, from the rows of lists the app shows
 * (the equity gainers, the watchlist, the debt and ETF sections); Q12-Q14 the derivative,
 * currency and commodity quotes, from their sections' market watch rows. A tall screen shows every
 * row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuoteTest {
    /**
     * The search path whose request count shows whether typing reached the server.
     */
    private static final String SEARCH = "msource/1D/getQouteSearch.aspx";
    /**
     * Held so tests can read hits() for a path before and after an action.
     */
    private static MarketDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketDataServer.start();
    }

    /**
     * Only the live-price test starts the stream server, so it is stopped once for the class.
     */
    @AfterClass
    public static void stopStream() {
        StreamServer.stop();
    }

    /** HomeActivity, once App's version record has pointed the app at the replacement. */
    private static HomeActivity home() {
        // Requests made before domainurl equals the stub's base URL would not reach it.
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        return Host.home();
    }

    /** The watchlist's "+", as a user taps it: the search in add mode. */
    private static GetQuoteFragment search(HomeActivity home) {
        // The Watchlist's add icon opens the search in add mode, where a tapped result is stored
        // instead of opened.
        Host.drawer(home, "Watchlist");
        tap(home.findViewById(R.id.img_addWatchlist));
        return (GetQuoteFragment) Host.current(home);
    }

    /** Types the text and returns the list once it shows the answer's rows. */
    private static RecyclerView type(Fragment search, String text, int rows) {
        ((EditText) search.getView().findViewById(R.id.searchscrip)).setText(text);
        // Setting the text fires the search as typing would.
        return results(search, rows);
    }

    private static RecyclerView results(Fragment search, int rows) {
        RecyclerView list = search.getView().findViewById(R.id.recyclerview);
        // Needs the list visible, an adapter, and as many laid-out children as rows; an empty
        // answer leaves the list hidden, so this never holds then.
        assertTrue(Host.settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows));
        return list;
    }

    private static String[] rows(RecyclerView list) {
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            // A row showing a name over "code | id" reads "name|code | id".
            out[i] = Host.visibleText(list.getChildAt(i)).trim().replace('\n', '|');
        }
        return out;
    }

    private static String shown(Fragment f, int id) {
        TextView view = f.getView().findViewById(id);
        // A missing view reads as empty, so wait conditions can be checked before the page has
        // inflated that view.
        return view == null ? "" : view.getText().toString();
    }

    private static void selectTab(Fragment f, int position) {
        // The TabLayout's first child is the strip holding one view per tab, so position indexes
        // the tabs in order.
        TabLayout tabs = f.getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        Host.run(100);
    }

    private static void tap(View view) {
        view.performClick();
        Host.run(200);
    }

    /** The watchlist's row of the scrip the device keeps, tapped as a user does: its quote (202). */
    private static Fragment equityQuote(HomeActivity home, String code, String name) {
        // Stored as a watchlist row; row 0 is tapped, so this scrip must be first by name among
        // the stored rows.
        HomeActivity.db.addToPortfolioDirect(new PortfolioItem(code, name, 0, 0.0, ""));
        Host.drawer(home, "Watchlist");
        RecyclerView rows = home.findViewById(R.id.recyclerview);
        assertTrue(Host.settle(() -> rows.getAdapter() != null && rows.getChildCount() > 0));
        tap(rows.getChildAt(0).findViewById(R.id.reliewheader));
        Fragment quote = Host.current(home);
        // The title fills in only once the quote has loaded.
        assertTrue(Host.settle(() -> shown(quote, R.id.lbltitle).length() > 0));
        return quote;
    }

    /** A row of a section's list, tapped as a user does: the screen it opens. */
    private static Fragment fromList(HomeActivity home, String section, int tab, Class<? extends Fragment> page, int row) {
        Host.drawer(home, section);
        // Sections keep their lists in tabs, and the tab index picks which list page to find.
        EquityScreens.tab(home, tab);
        Fragment[] found = new Fragment[1];
        // A lambda cannot assign a local, so the one-element array carries the found page out of
        // the condition.
        assertTrue(Host.settle(() -> (found[0] = shownPage(home.getSupportFragmentManager().getFragments(), page)) != null));
        EquityScreens.tapRow(EquityScreens.list(found[0]), row);
        Fragment opened = Host.current(home);
        assertTrue(Host.settle(() -> shown(opened, R.id.lbltitle).length() > 0));
        return opened;
    }

    /** The quote's tab at this position, tapped as a user does, once its page is shown. */
    private static Fragment page(HomeActivity home, Fragment quote, int tab, Class<? extends Fragment> type) {
        selectTab(quote, tab);
        Fragment[] found = new Fragment[1];
        assertTrue(Host.settle(() -> (found[0] = shownPage(home.getSupportFragmentManager().getFragments(), type)) != null));
        return found[0];
    }

    /** The shown page of this class, among these fragments or their children (sections keep pages either way). */
    private static Fragment shownPage(List<Fragment> fragments, Class<? extends Fragment> page) {
        // Depth-first: a visible fragment of the class wins before its own children are searched,
        // and only added fragments are searched into.
        for (Fragment f : fragments) {
            if (page.isInstance(f) && f.isVisible()) {
                return f;
            }
            Fragment child = f.isAdded() ? shownPage(f.getChildFragmentManager().getFragments(), page) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The rows of a page's list once it shows them, each row's text joined by '|'. */
    private static String[] listed(Fragment page, int rows) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        assertTrue(Host.settle(() -> list.getAdapter() != null && list.getChildCount() == rows));
        return rows(list);
    }

    /**
     * Tab texts in order, formatted as a list such as "[A, B]".
     */
    private static String titles(Fragment quote) {
        TabLayout tabs = quote.getView().findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out.toString();
    }

    private static String loaded(Fragment page) {
        WebView web = page.getView().findViewById(R.id.webview2);
        // The page loads its content into webview2, and the last URL loaded is what tests compare.
        assertTrue(Host.settle(() -> shadowOf(web).getLastLoadedUrl() != null));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A level of a depth list: buy qty, buy price, sell price, sell qty. */
    private static String depthRow(Fragment quote, int level) {
        RecyclerView depth = quote.getView().findViewById(R.id.g_listviewmdepth);
        // Waits until the depth list has laid out the row at this level.
        assertTrue(Host.settle(() -> depth.getChildCount() > level));
        return Host.visibleText(depth.getChildAt(level)).trim().replace('\n', '|');
    }

    private static boolean bold(TextView view) {
        // Bold can come from the paint's fake-bold flag or from the typeface's style, so both are
        // checked.
        return view.getPaint().isFakeBoldText() || (view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0);
    }

    @Test
    public void equitySearchAddsTheTappedScripAndTellsOfADuplicate() {
        HomeActivity home = home();
        GetQuoteFragment search = search(home);
        // Reached from the watchlist, the search is titled Watchlist and has two tabs, the second
        // being the derivative search.
        assertEquals("Watchlist", shown(search, R.id.imtitle));
        assertEquals(2, ((TabLayout) search.getView().findViewById(R.id.tabs)).getTabCount());
        // A search text containing '&' is matched as typed.
        assertArrayEquals(new String[]{"Mahindra & Mahindra Ltd|500520 | M&M"}, rows(type(search, "M&M", 1)));
        RecyclerView list = type(search, "tata", 4);
        assertArrayEquals(new String[]{"Tata Consultancy Services Ltd|532540 | TCS", "Tata Motors Ltd|500570 | TATAMOTORS",
                "Tata Power Company Ltd|500400 | TATAPOWER", "Tata Steel Ltd|500470 | TATASTEEL"}, rows(list));

        // Tapping row 2 (500400) stores it and moves on to the edit screen, where it is the only
        // stored row.
        tap(list.getChildAt(2));
        assertEquals("Security inserted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.current(home) instanceof EditWatchPortFragment);
        assertEquals("500400", HomeActivity.db.getAllPortfolioSorted().get(0).getScripCode());
        assertEquals("Tata Power Company Ltd", HomeActivity.db.getAllPortfolioSorted().get(0).getScripName());

        // The edit screen's add icon opens the search again, now titled Portfolio; searching the
        // stored code and tapping it only toasts, and one row stays stored.
        tap(home.findViewById(R.id.img_addWatchlist));
        search = (GetQuoteFragment) Host.current(home);
        assertEquals("Portfolio", shown(search, R.id.imtitle));
        tap(type(search, "500400", 1).getChildAt(0));
        assertEquals("Scrip Code already exists in Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HomeActivity.db.getPortfolioCount());
    }

    @Test
    public void derivativeSearchListsUnderlyingsThenTheirMostActiveSeries() {
        HomeActivity home = home();
        GetQuoteFragment search = search(home);
        // Tab 1 is the derivative search, with its own hint; an underlying row is tagged Index.
        selectTab(search, 1);
        assertEquals("Enter Underlying Index Name / Security Name",
                ((EditText) search.getView().findViewById(R.id.searchscrip)).getHint().toString());
        RecyclerView list = type(search, "sensex", 1);
        assertArrayEquals(new String[]{"S&P BSE SENSEX|SENSEX|Index"}, rows(list));

        // Tapping the underlying replaces the rows of the same list with its series.
        tap(list.getChildAt(0));
        assertTrue(Host.settle(() -> list.getChildCount() == 4 && list.getVisibility() == View.VISIBLE));
        assertArrayEquals(new String[]{"SENSEX 26Dec2026 CE 84000|800201 | 26 Dec 2026",
                "SENSEX 26Dec2026 PE 83000|800202 | 26 Dec 2026", "SENSEX 26Dec2026|800101 | 26 Dec 2026",
                "SENSEX 29Jan2027|800102 | 29 Jan 2027"}, rows(list));

        // Row 2 (800101) is stored under its contract name.
        tap(list.getChildAt(2));
        assertTrue(Host.current(home) instanceof EditWatchPortFragment);
        assertEquals("800101", HomeActivity.db.getAllPortfolioSorted().get(0).getScripCode());
        assertEquals("SENSEX 26Dec2026", HomeActivity.db.getAllPortfolioSorted().get(0).getScripName());
    }

    @Test
    public void shortInputClearIconNoMatchAndTabChangeLeaveNoRows() {
        HomeActivity home = home();
        GetQuoteFragment search = search(home);
        EditText text = search.getView().findViewById(R.id.searchscrip);
        RecyclerView list = search.getView().findViewById(R.id.recyclerview);
        // Counted before typing, so the test can tell whether a request went out.
        int asked = server.hits(SEARCH);
        // Two letters, even with spaces around them, are too few: no request is made and the list
        // gets no adapter.
        text.setText(" ab ");
        Host.run(300);
        assertEquals(asked, server.hits(SEARCH));
        assertEquals(null, list.getAdapter());
        long t = SystemClock.uptimeMillis();
        // An up event 2 px inside the right edge lands on the field's end icon. With text present
        // it clears the field and starts nothing; on an empty field it starts voice input, as
        // voiceInputSearchesItsFirstResult shows.
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, text.getRight() - 2, 10, 0));
        assertEquals("", text.getText().toString());
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());

        // Three letters make exactly one request, and with no match both the list and its progress
        // bar end hidden.
        text.setText("zzz");
        assertTrue(Host.settle(() -> server.hits(SEARCH) == asked + 1));
        assertTrue(Host.settle(() -> list.getVisibility() == View.GONE
                && search.getView().findViewById(R.id.progressbar_list).getVisibility() == View.GONE));

        type(search, "infosys", 1);
        // Switching tabs clears the text and the list's adapter.
        selectTab(search, 1);
        assertEquals("", text.getText().toString());
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void voiceInputSearchesItsFirstResult() {
        HomeActivity home = home();
        GetQuoteFragment search = search(home);
        EditText text = search.getView().findViewById(R.id.searchscrip);
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, text.getRight() - 2, 10, 0));
        // The same right-edge touch on an empty field starts speech recognition for a result.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hindustan", "hindalco")));
        // Of several results only the first goes into the field and is searched.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        assertEquals("hindustan", text.getText().toString());
        assertArrayEquals(new String[]{"Hindustan Unilever Ltd|500696 | HINDUNILVR"}, rows(results(search, 1)));

        // With activity checking on, Robolectric refuses to start an intent that no activity
        // resolves, so the voice request fails and the app toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        text.setText("");
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, text.getRight() - 2, 10, 0));
        assertEquals("Speech input is not supported on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void equityQuoteHeaderWatchlistGraphEventsAndLivePrice() throws Exception {
        StreamServer.start();
        HomeActivity home = home();
        // Row 0 of the equity gainers list, in the Equity section's first tab.
        Fragment quote = fromList(home, "Equity", 0, EquityGainerFragment.class, 0);
        assertTrue(Host.settle(() -> shown(quote, R.id.lblScripid).length() > 0));
        assertEquals("Bajaj Finance Ltd|17 Dec 2026 | 15:30|BAJFINANCE|500034|EQ - A Group|Active", String.join("|",
                shown(quote, R.id.lbltitle), shown(quote, R.id.lbldatetime), shown(quote, R.id.lblScripid),
                shown(quote, R.id.lblScripcode), shown(quote, R.id.lblScripCategory), shown(quote, R.id.lblScripStatus)));
        // The surveillance label stays hidden for a scrip with no such stage.
        assertEquals(View.GONE, quote.getView().findViewById(R.id.lblScripGSM).getVisibility());
        TabLayout tabs = quote.getView().findViewById(R.id.tabs);
        assertEquals(8, tabs.getTabCount());
        assertEquals("Voting Results", tabs.getTabAt(5).getText().toString());

        TextView last = quote.getView().findViewById(R.id.lblSensexValue);
        // The price's tag holds the latest streamed price; the wait ends once it is set and no
        // longer 6713.46.
        assertTrue(Host.settle(() -> last.getTag() != null && !last.getTag().toString().equals("6713.46")));
        // The change shown is that price minus 6401.61, with '+' only when positive, and both
        // figures are formatted by Utilities.getFloatFormatedText.
        float change = Float.parseFloat(last.getTag().toString()) - 6401.61f;
        assertEquals(Utilities.getFloatFormatedText(last.getTag().toString()), last.getText().toString());
        assertEquals((change > 0 ? "+" : "") + Utilities.getFloatFormatedText("" + change), shown(quote, R.id.lblChangeValue));

        // The plus icon stores the scrip; a second tap only toasts, leaving one row.
        tap(quote.getView().findViewById(R.id.imgPlus));
        assertEquals("Security inserted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Bajaj Finance Ltd", HomeActivity.db.getAllPortfolioSorted().get(0).getScripName());
        tap(quote.getView().findViewById(R.id.imgPlus));
        assertEquals("Scrip Code already exists in Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HomeActivity.db.getPortfolioCount());

        // The graph icon starts GraphSensexHeatMap with the scrip code and isScripCode set.
        tap(quote.getView().findViewById(R.id.img_graph));
        Intent graph = shadowOf(home).getNextStartedActivity();
        assertEquals(GraphSensexHeatMap.class.getName(), graph.getComponent().getClassName());
        assertEquals("500034", graph.getStringExtra("strIndexScripCode"));
        assertTrue(graph.getBooleanExtra("isScripCode", false));
        // The events block opens a web view whose URL carries the scrip code.
        tap(quote.getView().findViewById(R.id.topeventlayout));
        assertTrue(Host.current(home) instanceof WebviewForURLs);
        assertEquals("http://m.market.example/StockReachApp.aspx?scripcd=500034", Host.current(home).getArguments().getString("scrips"));
    }

    @Test
    public void debtAndEtfQuotesShowTheirOwnTabs() {
        HomeActivity home = home();
        // Row 0 of the Debt section's tab 2 list.
        Fragment debt = fromList(home, "Debt", 2, DebtRetailCorpFragment.class, 0);
        assertEquals("NHAI-8.2-2029|DEBT - F Group", shown(debt, R.id.lbltitle) + "|" + shown(debt, R.id.lblScripCategory));
        // Debt quotes have four tabs and no plus icon.
        assertEquals("[Stock Trading, Other Info, Announcements, Technical]", titles(debt));
        assertEquals(View.GONE, debt.getView().findViewById(R.id.imgPlus).getVisibility());
        Fragment other = page(home, debt, 1, DebtGetQuoteOtherInfoFragment.class);
        assertTrue(Host.settle(() -> shown(other, R.id.txt_val_Industry).length() > 0));
        // Other Info shows issuer, yield, next payment, coupon, maturity, rating, group, margins
        // and industry, in that order.
        assertEquals("National Highways Authority of India|5.91|01 Oct 2026|8.20|25 Jan 2029|CRISIL AAA|F|0.00/2.00|Infrastructure",
                String.join("|", shown(other, R.id.txt_val_Issuer_Name), shown(other, R.id.txt_val_ytm),
                        shown(other, R.id.txt_val_nxt_pay_date), shown(other, R.id.txt_val_Coupon),
                        shown(other, R.id.txt_val_Maturity), shown(other, R.id.txt_val_Rating), shown(other, R.id.txt_val_group),
                        shown(other, R.id.txt_val_var_elm), shown(other, R.id.txt_val_Industry)));

        // ETF quotes have seven tabs, without the equity quote's Results tab.
        Fragment etf = fromList(home, "ETF", 0, ETFMktWatchFragment.class, 0);
        assertEquals("[Stock Trading, Announcements, Shareholding, Corp. Action, Voting Results, Bulk / Block Deals, Technical]",
                titles(etf));
    }

    @Test
    public void stockTradingTabShowsQuoteBandDepthAndHighsLows() {
        HomeActivity home = home();
        // Tab 0 of the stored scrip's quote.
        Fragment page = page(home, equityQuote(home, "532174", "ICICI Bank Ltd"), 0, GetQStockTradingFragment.class);
        // Waits until the month low, the name and depth views and the total sell are all there
        // before anything is read.
        assertTrue(Host.settle(() -> shown(page, R.id.lblmonth_l).length() > 0 && page.getView().findViewById(R.id.g_name) != null
                && page.getView().findViewById(R.id.linearlist) != null && shown(page, R.id.lbl_total_sell).length() > 0));
        assertEquals("2,125.66|2,146.95|203.38|2,550.80|1,700.55|947,284.00|315,957.10|451,367.28|INE003ICI012",
                String.join("|", shown(page, R.id.lblprvclose), shown(page, R.id.lbl_wtd_avg_price),
                        shown(page, R.id.lbl_tradedvalue_l), shown(page, R.id.lbl_upper_ckt), shown(page, R.id.lbl_lower_ckt),
                        shown(page, R.id.lbl_ttq_l), shown(page, R.id.lbl_mcap_ff_cr), shown(page, R.id.lbl_mcap_full_cr),
                        shown(page, R.id.lbl_isin_value)));
        View band = page.getView().findViewById(R.id.stocktradingpriceband);
        // The band shows today's limits and the next session's, and today's limits equal the upper
        // and lower circuits above.
        assertEquals("Price Band As on 17 Dec 2026 | 15:30 : (20%)\nBand\nUpper\nLower\nToday\n2550.80\n1700.55\n"
                + "Next Session\n2588.05\n1725.35\n", Host.visibleText(band));
        ViewGroup depth = page.getView().findViewById(R.id.linearlist);
        // Five depth levels, each reading buy qty, buy price, sell price, sell qty.
        assertEquals(5, depth.getChildCount());
        assertEquals("605\n2156.65\n2156.75\n1091\n", Host.visibleText(depth.getChildAt(0)));
        assertEquals("2399|3068", shown(page, R.id.lbl_total_buy) + "|" + shown(page, R.id.lbl_total_sell));
        // Label and value pairs for the 52-week high and the month low, each value with its
        // distance from the last price.
        assertEquals("03 Sep 2026|2,312.98\n-6.76% from LTP|06 Dec 2026|2,048.87\n+5.26% from LTP",
                shown(page, R.id.lbl52_wk_h_adj_) + "|" + shown(page, R.id.lbl52_wk_h_adj) + "|"
                        + shown(page, R.id.lblmonth_l_) + "|" + shown(page, R.id.lblmonth_l));
    }

    @Test
    public void scripsWithoutBandWithSplitOrUnderSurveillance() {
        HomeActivity home = home();
        Fragment page = page(home, equityQuote(home, "500209", "Infosys Ltd"), 0, GetQStockTradingFragment.class);
        // This scrip has no price band: the band view is hidden and both circuits show '-'.
        assertTrue(Host.settle(() -> shown(page, R.id.lbl52_wk_h_un).length() > 0 && shown(page, R.id.lbl_isin_value).length() > 0
                && page.getView().findViewById(R.id.stocktradingpriceband).getVisibility() == View.GONE));
        assertEquals("-|-", shown(page, R.id.lbl_upper_ckt) + "|" + shown(page, R.id.lbl_lower_ckt));
        // The adjusted 52-week high is exactly half the unadjusted one (3,883.42 / 2 = 1,941.71),
        // and each carries its own distance from the last price.
        assertEquals("1,941.71\n-29.01% from LTP|3,883.42\n-64.50% from LTP",
                shown(page, R.id.lbl52_wk_h_adj) + "|" + shown(page, R.id.lbl52_wk_h_un));

        // Back to the list, and the first scrip is removed so that row 0 in the next equityQuote
        // call is the new one.
        home.onBackPressed();
        HomeActivity.db.deleteFromWatchlist("500209");
        Fragment sme = equityQuote(home, "541006", "Mahe PC Ltd");
        // A scrip under surveillance shows its stage text and the SME category.
        assertEquals("GSM Stage II\nTrade for trade settlement with 100% margin", shown(sme, R.id.lblScripGSM));
        assertEquals("SME - M Group", shown(sme, R.id.lblScripCategory));
    }

    @Test
    public void announcementsTabListsLatestFirstAndOpensOne() {
        HomeActivity home = home();
        Fragment page = page(home, equityQuote(home, "532174", "ICICI Bank Ltd"), 1, CorporateAnnFragment.class);
        // Newest first, by date and time.
        String[] rows = listed(page, 3);
        assertArrayEquals(new String[]{"Press release on new order win|22 Nov 2026 17:45",
                "Press release on new order win|20 Nov 2026 14:00",
                "Disclosure under SEBI takeover regulations|10 Oct 2026 10:00"}, rows);
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        // The tap goes to the first child inside the row's ripple, and opens the announcement page
        // for its news id on the stub's base URL.
        tap(((ViewGroup) list.getChildAt(1).findViewById(R.id.ripple)).getChildAt(0));
        assertTrue(Host.current(home) instanceof WebviewForURLs);
        assertEquals(MarketDataServer.baseUrl() + "msource/MAnnDet.aspx?newsid=40012",
                Host.current(home).getArguments().getString("scrips"));
    }

    @Test
    public void resultsTabShowsLastThreeQuartersAndItsPage() {
        HomeActivity home = home();
        Fragment page = page(home, equityQuote(home, "532174", "ICICI Bank Ltd"), 2, GetQResultsFragment.class);
        // A header row of quarters, then four measures; net margin is net profit over revenue,
        // e.g. 5818.96 / 80483.01 = 7.23%.
        assertArrayEquals(new String[]{"(in Cr.)|Sep-26|Jun-26|Mar-26", "Revenue|80483.01|80262.32|83820.25",
                "Net Profit|5818.96|9418.50|17195.02", "Net Margin %|7.23|11.73|20.51", "EPS (Rs)|10.92|10.94|42.04"},
                listed(page, 5));
        RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        TextView head = list.getChildAt(0).findViewById(R.id.getresulttype2);
        TextView value = list.getChildAt(1).findViewById(R.id.getresulttype2);
        // Only the header row is bold.
        assertTrue(bold(head) && !bold(value));
        assertEquals("https://www.bseindia.com/mojoresultmobile.html?scode=532174", loaded(page));
    }

    @Test
    public void shareholdingTabTotalsEachQuarter() {
        HomeActivity home = home();
        Fragment page = page(home, equityQuote(home, "532174", "ICICI Bank Ltd"), 3, SHPFragment.class);
        // Each quarter's Total row sums the three groups, e.g. 61.40 + 38.43 + 0.17 = 100.00.
        assertArrayEquals(new String[]{"in(%)|Sep-26|Jun-26|Mar-26", "Promoter|61.40|61.72|61.26", "Public|38.43|38.16|37.98",
                "Others|0.17|0.12|0.76", "Total|100.00|100.00|100.00"}, listed(page, 5));
        assertEquals("0.00", shown(page, R.id.shp_promt_pledge_holder));
        assertEquals("https://www.exchange.example/mojoshpmobile.html?scode=532174", loaded(page));
    }

    @Test
    public void corporateActionTabListsTheScripsActionsLatestFirst() {
        HomeActivity home = home();
        Fragment quote = equityQuote(home, "500209", "Infosys Ltd");
        Fragment page = page(home, quote, 4, CorporateActionFragment.class);
        assertArrayEquals(new String[]{"Infosys Ltd|Special Dividend - Rs 21.00 per share (Ex-date 28 Dec 2026)",
                "Infosys Ltd|Dividend - Rs 8.76 per share (Ex-date 08 Aug 2026)"}, listed(page, 2));
        // The quote's own actions carry no scrip code, so a tap opens nothing.
        EquityScreens.tapRow(page.getView().findViewById(R.id.recyclerview), 0);
        assertTrue(Host.current(home) == quote);
        // The page titles its column Purpose and lists the dividend separately below.
        assertEquals("Purpose", shown(page, R.id.imtitle_scrip));
        RecyclerView dividends = page.getView().findViewById(R.id.recyclerview_div);
        assertTrue(Host.settle(() -> dividends.getChildCount() == 1));
        assertEquals("Special Dividend Rs. 21.00|Special Dividend|28 Dec 2026", rows(dividends)[0]);
    }

    @Test
    public void votingTabJudgesEachResolutionAndPullReloads() throws Exception {
        HomeActivity home = home();
        Fragment page = page(home, equityQuote(home, "532174", "ICICI Bank Ltd"), 5, VotingResultsFragment.class);
        // The verdict depends on the kind of resolution as well as the vote: a special resolution
        // with 67.07% in favour is expected as Not Passed, while an ordinary one with 64.19%
        // passes.
        assertArrayEquals(new String[]{
                "01 Nov 2026|EGM|Special - Approval of related party transactions|Not Passed (67.07% in favour)",
                "09 Jul 2026|Postal Ballot|Ordinary - Re-appointment of a retiring director|Passed (64.19% in favour)",
                "12 Dec 2025|EGM|Ordinary - Adoption of audited financial statements|Passed (64.90% in favour)"}, listed(page, 3));
        // Counted before the pull, so the reload shows as exactly one more request.
        int asked = server.hits("bseindia/api/VotingRes");
        EquityScreens.pull(page.getView().findViewById(R.id.swipe_container));
        Host.wait(2500);
        assertTrue(Host.settle(() -> server.hits("bseindia/api/VotingRes") == asked + 1));
    }

    @Test
    public void bulkBlockTabListsDealsLatestFirst() {
        HomeActivity home = home();
        Fragment page = page(home, equityQuote(home, "532174", "ICICI Bank Ltd"), 6, BulkBlockFragment.class);
        String[] rows = listed(page, 5);
        // Five deals, newest first, with quantities and prices in western grouping.
        assertEquals("04 Oct 2026|Block Buy|1,607,967|2,026.65", rows[0]);
        assertEquals("03 Sep 2026|Bulk Buy|1,919,821|2,134.07", rows[4]);
        assertEquals("Bulk / Block Deals", shown(page, R.id.imtitle_scrip));
    }

    @Test
    public void technicalTabLoadsItsPage() {
        HomeActivity home = home();
        Fragment page = page(home, equityQuote(home, "532174", "ICICI Bank Ltd"), 7, TechnicalFragment.class);
        // The technical page is loaded by scrip code.
        assertEquals("https://www.bseindia.com/mojotechmobile.html?scode=532174", loaded(page));
    }

    @Test
    public void derivativeQuoteShowsContractDepthAndNote() {
        HomeActivity home = home();
        // Row 5 of the derivatives market watch.
        Fragment quote = fromList(home, "Derivatives", 0, DerivativeMarketWatchFragment.class, 5);
        assertTrue(Host.settle(() -> shown(quote, R.id.lbl_total_sell).length() > 0
                && quote.getView().findViewById(R.id.lbl_note_getq_der).getVisibility() == View.VISIBLE));
        // The change is against the previous close: 1381.05 − 1429.40 = −48.35, and −48.35 /
        // 1429.40 = −3.38%.
        assertEquals("INFY 26Dec2026|1381.05|-48.35|-3.38%|INFY|800302", String.join("|", shown(quote, R.id.lbltitle),
                shown(quote, R.id.lblSensexValue), shown(quote, R.id.lblChangeValue), shown(quote, R.id.lblChangePer),
                shown(quote, R.id.lblScripid), shown(quote, R.id.lblScripcode)));
        assertEquals("1429.40|1402.06|640|3,589.28|5,210|1,378.43", String.join("|", shown(quote, R.id.lblprvclose),
                shown(quote, R.id.lbl_wtd_avg_price), shown(quote, R.id.lbl_ttq_l), shown(quote, R.id.lbl_to_not),
                shown(quote, R.id.lbl_oi_qty), shown(quote, R.id.lbl_undervalue)));
        assertEquals("800|1380.90|1381.40|400", depthRow(quote, 0));
        assertEquals("26400|25200", shown(quote, R.id.lbl_total_buy) + "|" + shown(quote, R.id.lbl_total_sell));
        // Derivative quotes show a units note and no plus icon.
        assertEquals("Open interest is in contracts. Turnover is in Rs lakh.", shown(quote, R.id.lbl_note_getq_der));
        assertEquals(View.GONE, quote.getView().findViewById(R.id.imgPlus).getVisibility());
    }

    @Test
    public void currencyQuoteShowsContractAndDepthWithoutANote() {
        HomeActivity home = home();
        Fragment quote = fromList(home, "Currency", 0, CurrencyMarketWatchFragment.class, 0);
        // Also waits for the note's request, then lets its answer be handled, so the hidden note
        // checked below reflects that answer.
        assertTrue(Host.settle(() -> shown(quote, R.id.lbl_total_sell).length() > 0 && server.hits("BseIndiaAPI/api/MKTOINote/w") > 0));
        Host.run(300);
        // Prices have four decimals: 85.2100 − 85.0975 = +0.1125, which is +0.13% of the previous
        // close.
        assertEquals("USDINR 29Dec2026|85.2100|+0.1125|+0.13%|1000101", String.join("|", shown(quote, R.id.lbltitle),
                shown(quote, R.id.lblSensexValue), shown(quote, R.id.lblChangeValue), shown(quote, R.id.lblChangePer),
                shown(quote, R.id.lblScripcode)));
        assertEquals("85.0975|85.1644|182,340|155,288.72|1,523,400|29 Dec 2026|1000|85.1850", String.join("|",
                shown(quote, R.id.lblprvclose), shown(quote, R.id.lbl_wtd_avg_price), shown(quote, R.id.lbl_ttq_l),
                shown(quote, R.id.lbl_to_not), shown(quote, R.id.lbl_oi_qty), shown(quote, R.id.lbl_expiry),
                shown(quote, R.id.lbl_mkt_lot), shown(quote, R.id.lbl_rbiref)));
        // Level 1 of the depth list.
        assertEquals("328|85.2050|85.2150|1162", depthRow(quote, 1));
        assertEquals("7657|6446", shown(quote, R.id.lbl_total_buy) + "|" + shown(quote, R.id.lbl_total_sell));
        assertEquals(View.GONE, quote.getView().findViewById(R.id.lbl_note_getq_der).getVisibility());
        assertEquals(View.GONE, quote.getView().findViewById(R.id.imgPlus).getVisibility());
    }

    @Test
    public void commodityQuoteShowsContractAndDepth() {
        HomeActivity home = home();
        Fragment quote = fromList(home, "Commodity", 0, CommodityMarketWatchFragment.class, 0);
        assertTrue(Host.settle(() -> shown(quote, R.id.lbl_total_sell).length() > 0 && shown(quote, R.id.lbl_alltime_low).length() > 0));
        // 6108.00 − 6044.00 = +64.00, and 64 / 6044 = +1.06%.
        assertEquals("CRUDEOIL 19Jan2027|6108.00|+64.00|+1.06%|17 Dec 2026 | 11:30 PM|250103|Energy", String.join("|",
                shown(quote, R.id.lbltitle), shown(quote, R.id.lblSensexValue), shown(quote, R.id.lblChangeValue),
                shown(quote, R.id.lblChangePer), shown(quote, R.id.lbldatetime), shown(quote, R.id.lblScripid),
                shown(quote, R.id.lblScripcode)));
        assertEquals("6044.00|6077.75|3,875|9,120|Brent Crude Oil|19 Jan 2027", String.join("|", shown(quote, R.id.lblprvclose),
                shown(quote, R.id.lbl_wtd_avg_price), shown(quote, R.id.lbl_ttq_l), shown(quote, R.id.lbl_oi_qty),
                shown(quote, R.id.lbl_underlying), shown(quote, R.id.lbl_expiry)));
        assertEquals("10|6107.00|6109.00|12", depthRow(quote, 0));
        // Turnover is shown grouped, with two decimals.
        assertEquals("2,355,128,125.00", shown(quote, R.id.lbl_to_not));
    }

    @Test
    public void toolbarSearchOpensTheQuoteOfATappedResult() {
        HomeActivity home = home();
        // The toolbar search opens the search in GetQuote mode, where a tapped result opens its
        // quote instead of being stored.
        shadowOf(home).clickMenuItem(R.id.quote_search);
        Host.run(200);
        Fragment search = Host.current(home);
        assertEquals("GetQuote", search.getArguments().getString("EditType"));
        RecyclerView list = type(search, "reliance", 1);
        tap(list.getChildAt(0));
        assertTrue(Host.settle(() -> Host.current(home) instanceof com.mellero.bse.mobile.fragments.GetQuoteInnerFragment));
        assertEquals("500325", Host.current(home).getArguments().getString("scrips"));
    }
}
