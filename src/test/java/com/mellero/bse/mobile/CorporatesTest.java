package com.mellero.bse.mobile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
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
    private static MarketDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketDataServer.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void announcementsNewestFirstOpenTheirNews() {
        HomeActivity home = open("Corporates");
        RecyclerView list = list(page(home, CorporateAnnFragment.class), R.id.recyclerview);
        assertEquals(8, list.getChildCount());
        assertEquals("Infosys Ltd/17 Dec 2026 16:48/Press release: completion of acquisition", row(list, 0));
        assertEquals("Larsen & Toubro Ltd/14 Dec 2026 10:30/Order win in the infrastructure segment", row(list, 7));

        tap(list, 1);
        Fragment news = Host.current(home);
        assertTrue(news instanceof WebviewForURLs);
        assertEquals("http://m.bseindia.com/MAnnDet.aspx?newsid=a3f1c2d4-1001", news.getArguments().getString("scrips"));
    }

    @Test
    public void corporateActionsWithDividendsAndBonusesOpenTheQuote() {
        HomeActivity home = open("Corporates");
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
        assertEquals(3, dividends.getChildCount());
        assertEquals("ITC Ltd Interim Dividend Rs. 6.25/ITC Ltd Interim Dividend/19 Dec 2026", row(dividends, 0));
        assertEquals(Arrays.asList("HDFC Bank Ltd Bonus 1:2/HDFC Bank Ltd Bonus/19 Dec 2026",
                "Reliance Industries Ltd Bonus 1:1/Reliance Industries Ltd Bonus/08 Jan 2027"), rows(bonus));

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
        tap(results, 1);
        assertQuote(home, "500696");

        home = open("Corporates");
        selectTab(Host.current(home), 3);
        RecyclerView meetings = list(page(home, CorporatesBoardMeetingsFragment.class), R.id.recyclerview);
        assertEquals(Arrays.asList("Bajaj Finance Ltd/500034/Preferential Issue of shares/18 Dec 2026",
                "Reliance Industries Ltd/500325/Fund Raising/21 Dec 2026",
                "Tata Motors Ltd/500570/Scheme of Arrangement/23 Dec 2026",
                "Tata Consultancy Services Ltd/532540/Quarterly Results, Interim Dividend/09 Jan 2027"), rows(meetings));
        tap(meetings, 2);
        assertQuote(home, "500570");
    }

    private static HomeActivity open(String section) {
        HomeActivity home = Host.home();
        Host.drawer(home, section);
        return home;
    }

    /** The shown page of the given type (the section's pager keeps its pages in the activity). */
    private static View page(HomeActivity home, Class<? extends Fragment> type) {
        assertTrue(Host.settle(() -> find(home, type) != null));
        return find(home, type).getView();
    }

    private static Fragment find(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** The list once its rows are laid out (layout passes come with the clock's frames). */
    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        assertTrue(frames(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return list;
    }

    /** Runs the main looper and its clock's frames until done holds. */
    private static boolean frames(BooleanSupplier done) {
        return Host.settle(() -> {
            Host.wait(20);
            return done.getAsBoolean();
        });
    }

    /** A row's shown texts joined by '/'. */
    private static String row(RecyclerView list, int i) {
        return Host.visibleText(list.getChildAt(i)).trim().replace('\n', '/');
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(row(list, i));
        }
        return out;
    }

    private static void tap(RecyclerView list, int i) {
        // MaterialRippleLayout hands its listener to its child, which gets the click after the ripple.
        ((ViewGroup) list.getChildAt(i).findViewById(R.id.ripple)).getChildAt(0).performClick();
        Host.run(200);
    }

    private static void selectTab(Fragment section, int i) {
        TabLayout tabs = section.getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        Host.run(200);
    }

    private static void assertQuote(HomeActivity home, String code) {
        Fragment quote = Host.current(home);
        assertTrue(quote instanceof GetQuoteInnerFragment);
        assertEquals(code, quote.getArguments().getString("scrips"));
        assertEquals("EQ", quote.getArguments().getString("type"));
    }
}
