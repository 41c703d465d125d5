/*
 * Robolectric tests that drive the app's debt and ETF screens through the home activity's drawer
 * against a local market-data server, and check the text each list row and detail screen shows.
 * The server is started once for the class, and home() waits until the app's base URL points at
 * it. A test then calls openTab, which waits for a page of the given class with laid-out rows. It
 * may call tapRow and loaded to reach a detail or quote screen. Every wait goes through await,
 * which fails the test if the condition never holds.
 */
package com.mellero.bse.mobile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.fragments.DebtCorpBondsOTCTreadsFragment;
import com.mellero.bse.mobile.fragments.DebtCorpNSDRSTFragment;
import com.mellero.bse.mobile.fragments.DebtCorpNsdRstDetailsFragment;
import com.mellero.bse.mobile.fragments.DebtDetailsFragment;
import com.mellero.bse.mobile.fragments.DebtEBPFragment;
import com.mellero.bse.mobile.fragments.DebtGSECDetailsFragment;
import com.mellero.bse.mobile.fragments.DebtGsecFragment;
import com.mellero.bse.mobile.fragments.DebtMarketSummaryFragment;
import com.mellero.bse.mobile.fragments.DebtRetailCorpFragment;
import com.mellero.bse.mobile.fragments.DebtRetailGovBondsFragment;
import com.mellero.bse.mobile.fragments.ETFMktSumFragment;
import com.mellero.bse.mobile.fragments.ETFMktWatchFragment;
import com.mellero.bse.mobile.fragments.GetQuoteInnerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.host.EquityScreens;
import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B1-B10 debt and T1-T2 ETF, from HomeActivity's drawer, against the market-data replacement. A tall
 * screen, so that every row of a list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DebtTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so every screen's requests reach the same local server from
        // the first test on.
        MarketDataServer.start();
    }

    /** Host.settle, given up to 30 s (a loaded machine is slow to answer). */
    private static void await(BooleanSupplier done) {
        // The three settle calls short-circuit: the first one that returns true ends the chain,
        // and the assertion fails only if all three give up.
        assertTrue(Host.settle(done) || Host.settle(done) || Host.settle(done));
    }

    /** HomeActivity, once App's version record has pointed the app at the replacement. */
    private static HomeActivity home() {
        HomeActivity home = Host.home();
        // Without this wait, screens could load before the app's base URL is the server's, and
        // their requests would go elsewhere.
        await(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl()));
        return home;
    }

    /** Opens the section from the drawer, taps its tab, and returns the page once its list shows rows. */
    private static Fragment openTab(HomeActivity home, String section, int tab, Class<?> page) {
        Host.drawer(home, section);
        // The tab strip is looked up in the current fragment's view, so the drawer call must have
        // made the section current first.
        TabLayout tabs = Host.current(home).getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        // A one-slot array lets the lambda store the fragment it finds, since a lambda cannot
        // assign a local variable.
        Fragment[] found = new Fragment[1];
        await(() -> {
            found[0] = EquityScreens.find(home.getSupportFragmentManager().getFragments(), page);
            // The null check comes first so list() is never called on a page that is not attached
            // yet, and a page counts as ready only once its RecyclerView has laid out at least one
            // child.
            return found[0] != null && list(found[0]).getChildCount() > 0;
        });
        return found[0];
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerview);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Taps a row (the ripple hands its click listener to its child) and returns the screen it opens. */
    private static Fragment tapRow(HomeActivity home, Fragment page, int row, Class<?> opens) {
        // getChildAt takes a laid-out child index, not an adapter position, so this relies on the
        // tall screen laying out every row.
        ViewGroup ripple = list(page).getChildAt(row).findViewById(R.id.ripple);
        ripple.getChildAt(0).performClick();
        // Waits on whatever fragment is current, so a screen of any other class keeps the wait
        // going.
        await(() -> opens.isInstance(Host.current(home)));
        return Host.current(home);
    }

    /** Waits for a detail screen's first load (its spinner goes when the answer is shown). */
    private static Fragment loaded(Fragment detail) {
        // Passing requires a view with id myprogressbar in the detail layout; the wait ends only
        // once it is GONE, not merely INVISIBLE.
        await(() -> detail.getView().findViewById(R.id.myprogressbar).getVisibility() == View.GONE);
        return detail;
    }

    private static void assertQuote(Fragment quote, String scrips, String type) {
        Bundle args = quote.getArguments();
        // The quote screen receives its scrip code and market type as string arguments under these
        // keys.
        assertEquals(scrips, args.getString("scrips"));
        assertEquals(type, args.getString("type"));
    }

    @Test
    public void b1MarketSummarySumsSegments() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 0, DebtMarketSummaryFragment.class);
        assertEquals("17 Dec 2026 | Close", text(page, R.id.lbldatetime));
        // The Total row is the sum of the segments: 1757.46 + 166.58 + 1618.55 + 110445.99 +
        // 326.08 = 114314.66, and 6 + 4 + 5 + 116 + 67 = 198 trades.
        assertEquals("Corporate Bonds OTC\n1757.46\n6\nCorporate Bonds NDS-RST\n166.58\n4\nG-Sec\n1618.55\n5\n"
                + "Retail Corporate Debt\n110445.99\n116\nRetail Govt. Bonds\n326.08\n67\nTotal\n114314.66\n198\n",
                Host.visibleText(list(page)));
    }

    @Test
    public void b2OtcTradesByValueWithTotalHidden() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 1, DebtCorpBondsOTCTreadsFragment.class);
        // Rows descend by value: 752.63, 505.18, 299.55, then 200.10.
        assertEquals("HDFC Bank Ltd 7.80% NCD 2032\n7.72\n752.63\nHDFCB-780-32\n7.80\n15 Mar 2032\n"
                + "Tata Capital 8.10% NCD 2030\n7.81\n505.18\nTATAC-810-30\n8.10\n10 Jan 2030\n"
                + "LIC Housing Finance 7.75% NCD 2029\n7.81\n299.55\nLICHF-775-29\n7.75\n20 Aug 2029\n"
                + "Bajaj Finance 7.90% NCD 2028\n7.86\n200.10\nBAJFI-790-28\n7.90\n25 Nov 2028\n",
                Host.visibleText(list(page)));
        // The adapter holds five items while only four rows appear in the visible text, so one
        // item is counted but not shown.
        assertEquals(5, list(page).getAdapter().getItemCount());
    }

    @Test
    public void b8OtcTradeDetailShowsAveragePriceApartFromLast() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 1, DebtCorpBondsOTCTreadsFragment.class);
        Fragment detail = loaded(tapRow(home, page, 0, DebtDetailsFragment.class));
        // The detail is keyed by the bond code shown in the tapped row.
        assertEquals("HDFCB-780-32", detail.getArguments().getString("ScriptID"));
        assertEquals("HDFC Bank Ltd 7.80% NCD 2032", text(detail, R.id.txt_script_name));
        assertEquals("17 Dec 2026 | Close", text(detail, R.id.lbldatetime));
        assertEquals("INE040A08AB1", text(detail, R.id.txt_val_isin));
        // Last traded price 100.40 and average price 100.3500 are shown as separate fields, the
        // average with four decimals.
        assertEquals("100.40", text(detail, R.id.txt_val_ltp));
        assertEquals("7.71", text(detail, R.id.txt_val_lty));
        assertEquals("100.3500", text(detail, R.id.txt_val_wap));
        assertEquals("7.7200", text(detail, R.id.txt_val_way));
        assertEquals("502.00", text(detail, R.id.txt_val_Turnover));
        assertEquals("15 Mar 2026", text(detail, R.id.txt_val_Last_Interest_Payment_Date));
    }

    @Test
    public void b3RetailCorporateDebtByTurnoverOpensDebtQuote() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 2, DebtRetailCorpFragment.class);
        assertEquals("17 Dec 2026 | Close", text(page, R.id.lbldatetime));
        // Rows descend by turnover, from 40702.95 down to 10896.71.
        assertEquals("National Highways Authority of India\n5.91\n40702.95\nNHAI-8.2-2029\n8.20\n25 Jan 2029\n"
                + "Power Finance Corporation Ltd\n7.12\n38878.22\nPFC-7.9-2028\n7.90\n15 Nov 2028\n"
                + "Indian Railway Finance Corporation Ltd\n7.40\n19968.10\nIRFC-8.0-2031\n8.00\n23 Feb 2031\n"
                + "REC Ltd\n7.48\n10896.71\nRECL-7.5-2030\n7.50\n28 Mar 2030\n",
                Host.visibleText(list(page)));
        // Row 1 is the Power Finance bond, and its quote opens with scrip code 953456, which the
        // row's text does not show.
        assertQuote(tapRow(home, page, 1, GetQuoteInnerFragment.class), "953456", "DEBT");
    }

    @Test
    public void b4GsecByValueWithTotalHidden() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 3, DebtGsecFragment.class);
        // Rows descend by value from 812.05 down to 148.05, and yields carry four decimals here.
        assertEquals("7.18 GS 2033\n6.9425\n812.05\nGOI 7.18% 2033\n7.18\n14 Aug 2033\n"
                + "7.10 GS 2034\n6.9800\n403.20\nGOI 7.10% 2034\n7.10\n08 Apr 2034\n"
                + "7.26 GS 2032\n6.8800\n255.25\nGOI 7.26% 2032\n7.26\n22 Aug 2032\n"
                + "6.54 GS 2032\n6.7900\n148.05\nGOI 6.54% 2032\n6.54\n17 Jan 2032\n",
                Host.visibleText(list(page)));
        // As with the OTC trades, the adapter counts one more item than the visible text shows.
        assertEquals(5, list(page).getAdapter().getItemCount());
    }

    @Test
    public void b9GsecDetailShowsLastAndAverageTrade() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 3, DebtGsecFragment.class);
        Fragment detail = loaded(tapRow(home, page, 0, DebtGSECDetailsFragment.class));
        assertEquals("800201", detail.getArguments().getString("ScriptID"));
        assertEquals("17 Dec 2026", text(detail, R.id.lbldatetime));
        assertEquals("GOI 7.18% 2033", text(detail, R.id.txt_val_secu_name));
        assertEquals("101.60", text(detail, R.id.txt_val_ltp));
        assertEquals("6.93", text(detail, R.id.txt_val_Yield));
        assertEquals("101.5063", text(detail, R.id.txt_val_wap));
        // Average yield 6.9425 and turnover 812.05 match the yield and value of the row tapped in
        // the list.
        assertEquals("6.9425", text(detail, R.id.txt_val_way));
        assertEquals("812.05", text(detail, R.id.txt_val_Turnover));
    }

    @Test
    public void b5RetailGovtBondsWithChangeOpensDebtQuote() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 4, DebtRetailGovBondsFragment.class);
        // The change column joins the absolute change and the percentage with two spaces, e.g.
        // "144.50  1.10%".
        assertEquals("Sovereign Gold Bond 2.50% Dec 2032\n13250.00\n201.40\nSGBDEC32\n144.50  1.10%\n"
                + "GOI 7.18% 2033\n101.45\n50.73\nGS7182033\n0.25  0.25%\n"
                + "GOI 7.10% 2034\n100.80\n40.32\nGS7102034\n-0.15  -0.15%\n"
                + "364 Day T-Bill Dec 2027\n93.10\n18.62\nTB364D1227\n0.08  0.09%\n"
                + "Maharashtra SDL 7.25% 2035\n100.10\n15.02\nSDLMH2035\n0.25  0.25%\n",
                Host.visibleText(list(page)));
        Fragment quote = tapRow(home, page, 0, GetQuoteInnerFragment.class);
        assertQuote(quote, "960101", "DEBT");
        // The quote's price arrives after the screen opens, so the test waits for it before
        // reading the title and price.
        await(() -> text(quote, R.id.lblSensexValue).length() > 0);
        // The quote formats the price with grouping separators, 13,250.00, where the list showed
        // 13250.00.
        assertEquals("SGBDEC32 13,250.00", text(quote, R.id.lbltitle) + " " + text(quote, R.id.lblSensexValue));
    }

    @Test
    public void b6NdsRstTradesOpenDetailB10() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 5, DebtCorpNSDRSTFragment.class);
        // Unlike the other debt lists, each row starts with the bond code and puts the issuer name
        // fourth; rows descend by 150.52, 12.08 and 3.98.
        assertEquals("HDFCB-780-32\n7.72\n150.52\nHDFC Bank Ltd 7.80% NCD 2032\n7.80\n15 Mar 2032\n"
                + "SHRIR-895-27\n8.57\n12.08\nShriram Finance 8.95% NCD 2027\n8.95\n30 Jun 2027\n"
                + "MUTHO-875-28\n9.05\n3.98\nMuthoot Finance 8.75% NCD 2028\n8.75\n18 Apr 2028\n",
                Host.visibleText(list(page)));
    }

    @Test
    public void b10NdsRstDetailSumsTheBondsTrades() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 5, DebtCorpNSDRSTFragment.class);
        Fragment detail = loaded(tapRow(home, page, 1, DebtCorpNsdRstDetailsFragment.class));
        Bundle args = detail.getArguments();
        // Joining the three arguments with spaces lets one assertion check ScriptID, ISSebiIsin
        // and OEID together.
        assertEquals("SHRIR-895-27 INE721A07RE4 5105", args.getString("ScriptID") + " " + args.getString("ISSebiIsin")
                + " " + args.getString("OEID"));
        assertEquals("Shriram Finance 8.95% NCD 2027", text(detail, R.id.txt_script_name));
        assertEquals("CRISIL AA+", text(detail, R.id.txt_val_Rating));
        assertEquals("100.75", text(detail, R.id.txt_val_ltp));
        assertEquals("100.6876", text(detail, R.id.txt_val_wap));
        assertEquals("8.5750", text(detail, R.id.txt_val_way));
        // The turnover shown in the detail matches the 12.08 on the tapped row.
        assertEquals("12.08", text(detail, R.id.txt_val_Turnover));
        assertEquals("1200", text(detail, R.id.txt_val_Traded_Qty));
        assertEquals("Monthly", text(detail, R.id.txt_val_Coupon_Frequency));
    }

    @Test
    public void b7EbpIssuesLatestFirstWithoutStatus() {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 6, DebtEBPFragment.class);
        assertEquals("17 Dec 2026", text(page, R.id.lbldatetime));
        // Issues run from the latest date, 17 Dec 2026, back to 11 Dec 2026.
        assertEquals("Power Finance Corporation Ltd\n7.20\n3000.00\n17 Dec 2026\n3653 Days\nCARE AAA\n"
                + "REC Ltd\n7.15\n2500.00\n16 Dec 2026\n1826 Days\nCRISIL AAA\n"
                + "NABARD\n7.05\n5000.00\n15 Dec 2026\n1095 Days\nICRA AAA\n"
                + "Bajaj Housing Finance Ltd\n7.45\n1500.00\n14 Dec 2026\n731 Days\nCRISIL AAA\n"
                + "SIDBI\n7.02\n4000.00\n11 Dec 2026\n1096 Days\nCRISIL AAA\n",
                Host.visibleText(list(page)));
    }

    @Test
    public void t1EtfWatchHeaderChangesAndQuote() {
        HomeActivity home = home();
        Fragment page = openTab(home, "ETF", 0, ETFMktWatchFragment.class);
        // The header date is read from the current fragment, not from the ETF page found inside
        // it.
        assertEquals("17 Dec 26 | 15:30 | Close", text(Host.current(home), R.id.lbldatetime));
        // The app orders the rows by the volume's text.
        assertEquals("SETFSN50\n189.08\n-6.53  -3.34%\n1,555,884\n189.05(2500)\n189.12(1800)\n539945\n"
                + "NIFTYBEES\n586.82\n+19.73  +3.48%\n324,280\n586.75(800)\n586.90(640)\n590103\n"
                + "JUNIORBEES\n154.06\n+6.70  +4.55%\n3,511,526\n154.00(3000)\n154.10(2100)\n533385\n"
                + "GOLDBEES\n307.75\n-6.75  -2.15%\n3,890,437\n307.70(1200)\n307.80(950)\n590095\n",
                Host.visibleText(list(page)));
        // Row 1 is NIFTYBEES, whose scrip code 590103 is the last line of its row.
        assertQuote(tapRow(home, page, 1, GetQuoteInnerFragment.class), "590103", "ETF");
    }

    @Test
    public void t2EtfSummaryByCategoryWithTotal() {
        HomeActivity home = home();
        Fragment page = openTab(home, "ETF", 1, ETFMktSumFragment.class);
        // Gold ETF volume equals GOLDBEES alone, and Equity ETF is 1,555,884 + 324,280 + 3,511,526
        // = 5,391,690. The total is 3,890,437 + 5,391,690 = 9,282,127.
        assertEquals("Gold ETF\n119.73\n3,890,437\nEquity ETF\n102.55\n5,391,690\nTotal\n222.27\n9,282,127\n",
                Host.visibleText(list(page)));
    }

    @Test
    public void pullReloadsDetailAfterDelay() throws Exception {
        HomeActivity home = home();
        Fragment page = openTab(home, "Debt", 3, DebtGsecFragment.class);
        Fragment detail = loaded(tapRow(home, page, 1, DebtGSECDetailsFragment.class));
        // The returned server's hit counter is read for the G-Sec trade report path before and
        // after the refresh.
        MarketDataServer server = MarketDataServer.start();
        int before = server.hits("BseIndiaAPI/api/GSecTradeReport/w");
        SwipeRefreshLayout swipe = detail.getView().findViewById(R.id.swipe_container);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, standing in for a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.wait(2400);
        Host.run(200);
        // After 2400 ms of waiting and 200 ms of running, no new request has been made, so the
        // reload is not sent that early.
        assertEquals(before, server.hits("BseIndiaAPI/api/GSecTradeReport/w"));
        Host.wait(200);
        // Only exactly one extra hit ends the wait; a second reload would push the count past
        // before + 1.
        await(() -> server.hits("BseIndiaAPI/api/GSecTradeReport/w") == before + 1);
        // After the reload, the detail shows 100.80 as the last traded price.
        assertEquals("100.80", text(detail, R.id.txt_val_ltp));
    }
}
