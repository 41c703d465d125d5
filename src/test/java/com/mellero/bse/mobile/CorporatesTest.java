/*
 * Runs Robolectric tests of the corporates, investor services, notices, statistics, turnover,
 * IPO/OFS and listing screens against a MarketDataServer started once for the class. Each test
 * opens a section from the home drawer, waits for its page and list through page, category and
 * list, and reads the laid-out rows as '/'-joined text. It then taps rows or tabs to check which
 * fragment, quote code or browser address follows. Waits poll a condition through Host.settle and
 * frames, and server.hits counts requests per path, so a test can tell whether a screen asked
 * again.
 */
package com.mellero.bse.mobile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.fragments.CorporateActionFragment;
import com.mellero.bse.mobile.fragments.CorporateAnnFragment;
import com.mellero.bse.mobile.fragments.CorporatesBoardMeetingsFragment;
import com.mellero.bse.mobile.fragments.CorporatesResultsCalendarFragment;
import com.mellero.bse.mobile.fragments.GetQuoteInnerFragment;
import com.mellero.bse.mobile.fragments.InvestorServicesFragment;
import com.mellero.bse.mobile.fragments.NoticesSearchFragment;
import com.mellero.bse.mobile.fragments.WebviewForURLs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.EquityScreens;
import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1-P4 corporates, F1 investor services, N1-N2 notices, X1-X2 statistics and turnover, L1-L2 IPO/OFS and
 * listings, each from HomeActivity's drawer, against the market-data replacement. A tall screen lays out
 * every row of a list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CorporatesTest {
    /**
     * Shared by every test in the class, so its hit counts grow across tests; tests compare
     * against a count taken first, never against zero.
     */
    private static MarketDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketDataServer.start();
    }

    @Test
    public void announcementsNewestFirstOpenTheirNews() {
        HomeActivity home = open("Corporates");
        RecyclerView list = list(page(home, CorporateAnnFragment.class), R.id.recyclerview);
        // All eight rows are laid out because of the tall screen qualifier; the first and last
        // checked are the newest and the oldest.
        assertEquals(8, list.getChildCount());
        assertEquals("Infosys Ltd/17 Dec 2026 16:48/Press release: completion of acquisition", row(list, 0));
        assertEquals("Larsen & Toubro Ltd/14 Dec 2026 10:30/Order win in the infrastructure segment", row(list, 7));

        // The opened fragment must receive the second announcement's address under its "scrips"
        // argument.
        tap(list, 1);
        Fragment news = Host.current(home);
        assertTrue(news instanceof WebviewForURLs);
        assertEquals("http://m.bseindia.com/MAnnDet.aspx?newsid=a3f1c2d4-1001", news.getArguments().getString("scrips"));
    }

    @Test
    public void corporateActionsWithDividendsAndBonusesOpenTheQuote() {
        HomeActivity home = open("Corporates");
        // Tab 1 of the corporates section holds corporate actions; tabs 2 and 3 below hold the
        // results calendar and the board meetings.
        selectTab(Host.current(home), 1);
        View page = page(home, CorporateActionFragment.class);
        RecyclerView actions = list(page, R.id.recyclerview);
        RecyclerView dividends = list(page, R.id.recyclerview_div);
        RecyclerView bonus = list(page, R.id.recyclerview_bonus);
        assertEquals("Purpose", ((TextView) page.findViewById(R.id.imtitle_scrip)).getText().toString());
        assertEquals(Arrays.asList("HDFC Bank Ltd/500180/Bonus 1:2", "ITC Ltd/500875/Interim Dividend - Rs. 6.25",
                "Tata Consultancy Services Ltd/532540/Interim Dividend - Rs. 18.00",
                "Infosys Ltd/500209/Special Dividend - Rs. 21.00",
                "Bajaj Auto Ltd/532977/Stock Split From Rs.10/- to Rs.5/-", "Reliance Industries Ltd/500325/Bonus 1:1"),
                rows(actions));
        // The dividend and bonus lists sit on the same page as the actions list and are checked by
        // count and text.
        assertEquals(3, dividends.getChildCount());
        assertEquals("ITC Ltd Interim Dividend Rs. 6.25/ITC Ltd Interim Dividend/19 Dec 2026", row(dividends, 0));
        assertEquals(Arrays.asList("HDFC Bank Ltd Bonus 1:2/HDFC Bank Ltd Bonus/19 Dec 2026",
                "Reliance Industries Ltd Bonus 1:1/Reliance Industries Ltd Bonus/08 Jan 2027"), rows(bonus));

        // Row 2 is the third company listed, so the quote must open with its code 532540.
        tap(actions, 2);
        assertQuote(home, "532540");
    }

    @Test
    public void resultsCalendarAndBoardMeetingsComeSoonestFirst() {
        HomeActivity home = open("Corporates");
        selectTab(Host.current(home), 2);
        RecyclerView results = list(page(home, CorporatesResultsCalendarFragment.class), R.id.recyclerview);
        assertEquals(Arrays.asList("Tata Consultancy Services Ltd/532540/09 Jan 2027", "Hindustan Unilever Ltd/500696/14 Jan 2027",
                "Infosys Ltd/500209/15 Jan 2027", "Wipro Ltd/507685/15 Jan 2027", "HDFC Bank Ltd/500180/17 Jan 2027"),
                rows(results));
        // Row 1 is the second company, code 500696.
        tap(results, 1);
        assertQuote(home, "500696");

        // Reopens the section from the drawer, since the tap above left the quote screen showing.
        home = open("Corporates");
        selectTab(Host.current(home), 3);
        RecyclerView meetings = list(page(home, CorporatesBoardMeetingsFragment.class), R.id.recyclerview);
        assertEquals(Arrays.asList("Bajaj Finance Ltd/500034/Preferential Issue of shares/18 Dec 2026",
                "Reliance Industries Ltd/500325/Fund Raising/21 Dec 2026",
                "Tata Motors Ltd/500570/Scheme of Arrangement/23 Dec 2026",
                "Tata Consultancy Services Ltd/532540/Quarterly Results, Interim Dividend/09 Jan 2027"), rows(meetings));
        // Row 2 is the third meeting's company, code 500570.
        tap(meetings, 2);
        assertQuote(home, "500570");
    }

    @Test
    public void investorServicesListEachCategoryAndHandTheAddressToTheBrowser() {
        HomeActivity home = open("Investor Services");
        // Per tab: the category's fragName, its first row and its row count, e.g. tab 0 is
        // "Investor Services" with three rows.
        String[][] firstOfTab = {{"Investor Services", "Investor Protection Fund", "3"},
                {"Investor Guide", "Guide to Investing in Shares", "2"}, {"Investor Complaints", "Lodge a Complaint", "2"},
                {"Arbitration", "Arbitration Procedure", "2"}, {"Regulatory", "Regulatory Circulars", "1"},
                {"Dissemination Board", "Dissemination Board Companies", "2"}};
        for (int tab = 0; tab < 6; tab++) {
            selectTab(Host.current(home), tab);
            // category finds the page by its fragName, because all six pages are
            // InvestorServicesFragment instances.
            RecyclerView list = list(category(home, firstOfTab[tab][0]), R.id.recyclerview);
            assertEquals(firstOfTab[tab][1], row(list, 0));
            assertEquals(Integer.parseInt(firstOfTab[tab][2]), list.getChildCount());
        }
        // Looked up directly, because the loop above already waited for this page's rows.
        RecyclerView board = (RecyclerView) category(home, "Dissemination Board").findViewById(R.id.recyclerview);
        // A plain click on the row view, unlike tap; the intent is then read from the
        // application's record of started activities.
        board.getChildAt(1).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.exchange.example/investors/db_exit.html", browser.getDataString());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void investorServicesWithoutNetworkOnlyToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen should only toast, so the request count taken next
        // must not move.
        shadowOf(cm).setActiveNetworkInfo(null);
        int asked = server.hits("BseIndiaAPI/api/IPFInvestorSubCategory/w");
        HomeActivity home = open("Investor Services");
        Host.run(300);
        assertEquals("Application requires Network to proceed", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.hits("BseIndiaAPI/api/IPFInvestorSubCategory/w"));
        // Read straight from the page rather than through list, which would wait for rows that
        // never come.
        assertEquals(0, ((RecyclerView) category(home, "Investor Services").findViewById(R.id.recyclerview)).getChildCount());
    }

    @Test
    public void noticesPostedListNewestFirstAndOpenInTheBrowser() {
        HomeActivity home = open("Notices");
        // The replacement answers only a POST carrying the form field BseIndiaApp=NoticesData.
        RecyclerView list = list(Host.current(home).getView(), R.id.recyclerview);
        assertEquals(Arrays.asList("20261217-31/Listing of new securities of Anik Industries SME Ltd",
                "20261217-29/Change in trading hours for the currency derivatives segment",
                "20261216-44/Interim dividend: record date of Tata Consultancy Services Ltd",
                "20261216-12/Mock trading session on Saturday", "20261215-08/Revision of price bands",
                "20261214-21/Trading holiday on account of Christmas"), rows(list));
        // Row 2 is the third notice; its number ends the browser address as the page parameter.
        tap(list, 2);
        // Here the intent is read from the home activity's shadow, unlike in the investor services
        // test.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.bseindia.com/markets/MarketInfo/DispNewNoticesCirculars.aspx?page=20261216-44",
                browser.getDataString());
    }

    @Test
    public void noticesSearchByDateAndNumberResetAndEmptyInput() {
        HomeActivity home = open("Notices");
        // imageView1 on the notices list opens the search form.
        Host.current(home).getView().findViewById(R.id.imageView1).performClick();
        Host.run(200);
        Fragment search = Host.current(home);
        assertTrue(search instanceof NoticesSearchFragment);
        View form = search.getView();
        EditText date = form.findViewById(R.id.txt_notice_s_date);
        EditText number = form.findViewById(R.id.txt_notice_s_no);

        // Both fields are empty, so only the empty-input toast may show, not the invalid scrip
        // one.
        form.findViewById(R.id.btnsubmit).performClick();
        assertTrue(ShadowToast.showedToast("Enter a date or a notice number"));
        assertFalse(ShadowToast.showedToast("Scrip not valid"));

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December, and the field then shows
        // day/month/year with month 12.
        picker.updateDate(2026, 11, 16);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertEquals("16/12/2026", date.getText().toString());
        form.findViewById(R.id.btnsubmit).performClick();
        RecyclerView list = form.findViewById(R.id.recyclerview);
        // That date matches two of the six notices listed on the main notices screen.
        assertTrue(frames(() -> list.getChildCount() == 2));
        assertEquals(Arrays.asList("20261216-44/Interim dividend: record date of Tata Consultancy Services Ltd",
                "20261216-12/Mock trading session on Saturday"), rows(list));

        // With the date still set, the number narrows the two rows to the notice ending in -44.
        number.setText("-4");
        form.findViewById(R.id.btnsubmit).performClick();
        assertTrue(frames(() -> list.getChildCount() == 1 && row(list, 0).startsWith("20261216-44")));

        form.findViewById(R.id.btnreset).performClick();
        assertEquals("", date.getText().toString());
        assertEquals("", number.getText().toString());
        // Clears the toast record, so the check below sees only the toast from the next submit.
        ShadowToast.reset();
        form.findViewById(R.id.btnsubmit).performClick();
        assertTrue(ShadowToast.showedToast("Enter a date or a notice number"));

        // A number no notice has; the list then shows a single placeholder row rather than none.
        number.setText("20250101");
        form.findViewById(R.id.btnsubmit).performClick();
        assertTrue(frames(() -> list.getChildCount() == 1 && row(list, 0).equals("No data available")));
    }

    @Test
    public void marketStatisticsCountTheDayUnderItsDate() {
        HomeActivity home = open("Market Statistics");
        View screen = Host.current(home).getView();
        RecyclerView list = list(screen, R.id.recyclerview);
        assertEquals(Arrays.asList("Scrips Traded/40", "Advances/21", "Declines/19", "Unchanged/0",
                "Advance / Decline Ratio/1.11", "Touched 52 Week High/8", "Touched 52 Week Low/7",
                "Turnover (Rs. Cr.)/26898.14", "Market Capitalisation (Rs. Cr.)/45348756.10"), rows(list));
        TextView date = screen.findViewById(R.id.lbldatetime);
        // The date label fills separately from the list, so it gets its own wait before its exact
        // text is checked.
        assertTrue(frames(() -> date.getText().length() > 0));
        assertEquals("17 Dec 2026 | 15:30:00", date.getText().toString());
    }

    @Test
    public void marketTurnoverSegmentsWithTotalsAndFootnote() {
        HomeActivity home = open("Market Turnover");
        View screen = Host.current(home).getView();
        RecyclerView list = list(screen, R.id.recyclerview);
        List<String> rows = rows(list);
        // Twenty-five rows in all, the last being the grand total.
        assertEquals(25, rows.size());
        assertEquals(Arrays.asList("Equity/26898.14", "Equity Cash/62298013/26584.37", "SME/5391647/91.50",
                "ETF/9282127/222.27", "Derivatives/57751.72", "Index Futures/48210/125400/4102.35"), rows.subList(0, 6));
        assertEquals(Arrays.asList("Commodity Derivatives/222.80", "Commodity Futures/3120/1840/210.50",
                "Commodity Options/850/12.30", "Debt/2105.55", "Corporate Bonds/412/1240.35"), rows.subList(12, 17));
        assertEquals("Total/89865.31", rows.get(24));
        // Row 4 is the Derivatives heading, which shows a single value and so has no second value
        // view.
        assertTrue(list.getChildAt(4).findViewById(R.id.mttextView_value2) == null);
        TextView total = list.getChildAt(24).findViewById(R.id.mttextView_value);
        // Only the total row is checked for bold.
        assertEquals(Typeface.BOLD, total.getTypeface().getStyle());
        TextView note = screen.findViewById(R.id.lbl_note_mktturnovr1);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Turnover in Rs. Crore, equity volume in shares, derivatives in contracts", note.getText().toString());
    }

    @Test
    public void ipoAndOfsIssuesUnderTheirHeaders() {
        HomeActivity home = open("IPO / OFS");
        List<String> rows = rows(list(Host.current(home).getView(), R.id.recyclerview));
        // Thirty rows: the IPO header (0), three issues of a name and six fields each (1-21), the
        // OFS header (22), and one offer of a name and six fields (23-29).
        assertEquals(30, rows.size());
        assertEquals(Arrays.asList("IPO", "Sagar Solar Power Ltd", "Price Band (Rs.)/95 - 101",
                "Issue Period/21 Dec 2026 to 23 Dec 2026", "Status/Upcoming", "Market Lot/148",
                "Shares Offered/25000000", "Subscribed/-", "Northwind Foods Ltd"), rows.subList(0, 9));
        // The second issue's name is row 8, so its status (third field) is row 11 and its
        // subscription (sixth) row 14; the third issue's subscription is row 21.
        assertEquals("Status/Open", rows.get(11));
        assertEquals("Subscribed/2.57 times", rows.get(14));
        assertEquals("Subscribed/0.64 times", rows.get(21));
        assertEquals(Arrays.asList("OFS", "Coal Minerals Corporation Ltd", "Floor Price (Rs.)/225"), rows.subList(22, 25));
    }

    @Test
    public void newListingsLatestFirstOpenTheQuote() {
        HomeActivity home = open("Listing");
        RecyclerView list = list(Host.current(home).getView(), R.id.recyclerview);
        assertEquals(Arrays.asList("Anik Industries SME Ltd/169.13/120.00/17 Dec 2026",
                "Galactico Corporate Services Ltd/192.09/180.00/11 Dec 2026", "Shrenik Ltd/156.23/140.00/04 Dec 2026",
                "Mahe PC Ltd/34.95/40.00/27 Nov 2026", "Power Grid Corporation of India Ltd/6745.14/3500.00/15 Oct 2026"),
                rows(list));
        // Row 1 is the second listing, whose quote opens with code 542012, a value not shown in
        // the row.
        tap(list, 1);
        assertQuote(home, "542012");
    }

    @Test
    public void pullReloadsTheListAfterItsDelay() throws Exception {
        HomeActivity home = open("Notices");
        View screen = Host.current(home).getView();
        RecyclerView list = list(screen, R.id.recyclerview);
        // Count taken before the pull; the reload must add exactly one request to it.
        int asked = server.hits("msource/noticesandroid.aspx");
        pull((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container));
        Host.wait(2400);
        Host.run(300);
        // No new request may have been made before the screen's delay has passed.
        assertEquals(asked, server.hits("msource/noticesandroid.aspx"));
        Host.wait(200);
        // Once the remaining wait passes, exactly one more request arrives and the list fills
        // again with its six rows.
        assertTrue(Host.settle(() -> server.hits("msource/noticesandroid.aspx") == asked + 1));
        assertTrue(frames(() -> list.getChildCount() == 6));
    }

    /**
     * The end of a pull: Robolectric draws no frames, so the spinner's animation, whose end calls the
     * listener the app set, never runs; the listener is called as that animation would.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is the support library's private field; if it were renamed, getDeclaredField
        // would throw NoSuchFieldException and the test would fail here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Opens the section from the drawer once the app's start has found the domain (App's lookup). */
    private static HomeActivity open(String section) {
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        HomeActivity home = Host.home();
        Host.drawer(home, section);
        return home;
    }

    /** The shown page of the given type (the section's pager keeps its pages in its child manager). */
    private static View page(HomeActivity home, Class<? extends Fragment> type) {
        // Waits until a page of that type exists; the first match found by EquityScreens.find is
        // used.
        assertTrue(Host.settle(() -> find(home, type) != null));
        return find(home, type).getView();
    }

    /** The investor-services page of the category (its fragName). */
    private static View category(HomeActivity home, String name) {
        // Waits until a page with that fragName both exists and has a view.
        assertTrue(Host.settle(() -> category(home.getSupportFragmentManager().getFragments(), name) != null));
        return category(home.getSupportFragmentManager().getFragments(), name).getView();
    }

    private static Fragment category(List<Fragment> fragments, String name) {
        // Depth first: each fragment is checked, then the fragments of its child manager, so pages
        // nested in a pager inside a section fragment are found.
        for (Fragment f : fragments) {
            if (f instanceof InvestorServicesFragment && f.getView() != null
                    && name.equals(f.getArguments().getString("fragName"))) {
                return f;
            }
            // Only added fragments are searched further; one that is not added is skipped together
            // with its children.
            Fragment inner = f.isAdded() ? category(f.getChildFragmentManager().getFragments(), name) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static Fragment find(HomeActivity home, Class<? extends Fragment> type) {
        return EquityScreens.find(home.getSupportFragmentManager().getFragments(), type);
    }

    /** The list once its rows are laid out (layout passes come with the clock's frames). */
    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Waits for both an adapter and at least one laid-out row, so it fails for a list that
        // stays empty.
        assertTrue(frames(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return list;
    }

    /** Runs the main looper and its clock's frames until done holds. */
    private static boolean frames(BooleanSupplier done) {
        return Host.settle(() -> {
            // Each check first moves the clock 20 ms, letting frames and layout passes run between
            // checks.
            Host.wait(20);
            return done.getAsBoolean();
        });
    }

    /** A row's shown texts joined by '/'. */
    private static String row(RecyclerView list, int i) {
        // E.g. a row showing a company name above its code reads "name/code"; outer whitespace is
        // trimmed before the newlines become '/'.
        return Host.visibleText(list.getChildAt(i)).trim().replace('\n', '/');
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, which is why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(row(list, i));
        }
        return out;
    }

    private static void tap(RecyclerView list, int i) {
        // MaterialRippleLayout hands its listener to its child, which gets the click after the ripple.
        ((ViewGroup) list.getChildAt(i).findViewById(R.id.ripple)).getChildAt(0).performClick();
        // Gives the click's follow-up, such as a fragment change, time to happen before the caller
        // checks.
        Host.run(200);
    }

    private static void selectTab(Fragment section, int i) {
        // A TabLayout's first child is the strip that holds one view per tab, so child i of it is
        // tab i.
        TabLayout tabs = section.getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        Host.run(200);
    }

    private static void assertQuote(HomeActivity home, String code) {
        // The current fragment must be the quote page, opened for the given code as an equity.
        Fragment quote = Host.current(home);
        assertTrue(quote instanceof GetQuoteInnerFragment);
        assertEquals(code, quote.getArguments().getString("scrips"));
        assertEquals("EQ", quote.getArguments().getString("type"));
    }
}
