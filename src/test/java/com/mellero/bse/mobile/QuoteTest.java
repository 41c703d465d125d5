package com.mellero.bse.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellero.bse.mobile.fragments.EditWatchPortFragment;
import com.mellero.bse.mobile.fragments.GetQuoteFragment;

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

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Q1 the quote search as the app opens it (the watchlist's and the portfolio's "+"). A tall screen
 * shows every row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuoteTest {
    private static final String SEARCH = "msource/1D/getQouteSearch.aspx";
    private static MarketDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketDataServer.start();
    }

    /** The watchlist's "+", as a user taps it: the search in add mode. */
    private static GetQuoteFragment search(HomeActivity home) {
        Host.drawer(home, "Watchlist");
        tap(home.findViewById(R.id.img_addWatchlist));
        return (GetQuoteFragment) Host.current(home);
    }

    private static void tap(View view) {
        view.performClick();
        Host.run(200);
    }

    /** Types the text and returns the list once it shows the answer's rows. */
    private static RecyclerView type(Fragment search, String text, int rows) {
        ((EditText) search.getView().findViewById(R.id.searchscrip)).setText(text);
        return shown(search, rows);
    }

    private static RecyclerView shown(Fragment search, int rows) {
        RecyclerView list = search.getView().findViewById(R.id.recyclerview);
        assertTrue(Host.settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows));
        return list;
    }

    private static String[] rows(RecyclerView list) {
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Host.visibleText(list.getChildAt(i)).trim().replace('\n', '|');
        }
        return out;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void selectTab(Fragment f, int position) {
        TabLayout tabs = f.getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        Host.run(100);
    }

    @Test
    public void equitySearchAddsTheTappedScripAndTellsOfADuplicate() {
        HomeActivity home = Host.home();
        GetQuoteFragment search = search(home);
        assertEquals("Watchlist", text(search, R.id.imtitle));
        assertEquals(2, ((TabLayout) search.getView().findViewById(R.id.tabs)).getTabCount());
        RecyclerView list = type(search, "tata", 4);
        assertArrayEquals(new String[]{"Tata Consultancy Services Ltd|532540 | TCS", "Tata Motors Ltd|500570 | TATAMOTORS",
                "Tata Power Company Ltd|500400 | TATAPOWER", "Tata Steel Ltd|500470 | TATASTEEL"}, rows(list));

        tap(list.getChildAt(2));
        assertEquals("Security inserted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.current(home) instanceof EditWatchPortFragment);
        assertEquals("500400", HomeActivity.db.getAllPortfolioSorted().get(0).getScripCode());
        assertEquals("Tata Power Company Ltd", HomeActivity.db.getAllPortfolioSorted().get(0).getScripName());

        tap(home.findViewById(R.id.img_addWatchlist));
        search = (GetQuoteFragment) Host.current(home);
        assertEquals("Portfolio", text(search, R.id.imtitle));
        tap(type(search, "500400", 1).getChildAt(0));
        assertEquals("Scrip Code already exists in Watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HomeActivity.db.getPortfolioCount());
    }

    @Test
    public void derivativeSearchListsUnderlyingsThenTheirMostActiveSeries() {
        HomeActivity home = Host.home();
        GetQuoteFragment search = search(home);
        selectTab(search, 1);
        assertEquals("Enter Underlying Index Name / Security Name",
                ((EditText) search.getView().findViewById(R.id.searchscrip)).getHint().toString());
        RecyclerView list = type(search, "sensex", 1);
        assertArrayEquals(new String[]{"S&P BSE SENSEX|SENSEX|Index"}, rows(list));

        tap(list.getChildAt(0));
        assertTrue(Host.settle(() -> list.getChildCount() == 4 && list.getVisibility() == View.VISIBLE));
        assertArrayEquals(new String[]{"SENSEX 26Dec2026 CE 84000|800201 | 26 Dec 2026",
                "SENSEX 26Dec2026 PE 83000|800202 | 26 Dec 2026", "SENSEX 26Dec2026|800101 | 26 Dec 2026",
                "SENSEX 29Jan2027|800102 | 29 Jan 2027"}, rows(list));

        tap(list.getChildAt(2));
        assertTrue(Host.current(home) instanceof EditWatchPortFragment);
        assertEquals("800101", HomeActivity.db.getAllPortfolioSorted().get(0).getScripCode());
        assertEquals("SENSEX 26Dec2026", HomeActivity.db.getAllPortfolioSorted().get(0).getScripName());
    }

    @Test
    public void shortInputNoMatchAndTabChangeLeaveNoRows() {
        HomeActivity home = Host.home();
        GetQuoteFragment search = search(home);
        EditText text = search.getView().findViewById(R.id.searchscrip);
        RecyclerView list = search.getView().findViewById(R.id.recyclerview);
        int asked = server.hits(SEARCH);
        text.setText(" ab ");
        Host.run(300);
        assertEquals(asked, server.hits(SEARCH));
        assertEquals(null, list.getAdapter());

        text.setText("zzz");
        assertTrue(Host.settle(() -> server.hits(SEARCH) == asked + 1));
        assertTrue(Host.settle(() -> list.getVisibility() == View.GONE
                && search.getView().findViewById(R.id.progressbar_list).getVisibility() == View.GONE));

        type(search, "infosys", 1);
        selectTab(search, 1);
        assertEquals("", text.getText().toString());
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void voiceInputSearchesItsFirstResult() {
        HomeActivity home = Host.home();
        GetQuoteFragment search = search(home);
        EditText text = search.getView().findViewById(R.id.searchscrip);
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, text.getRight() - 2, 10, 0));
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hindustan", "hindalco")));
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        assertEquals("hindustan", text.getText().toString());
        assertArrayEquals(new String[]{"Hindustan Unilever Ltd|500696 | HINDUNILVR"}, rows(shown(search, 1)));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        text.setText("");
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, text.getRight() - 2, 10, 0));
        assertEquals("Speech input is not supported on this device", ShadowToast.getTextOfLatestToast());
    }
}
