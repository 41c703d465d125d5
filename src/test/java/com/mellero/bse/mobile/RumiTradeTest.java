/*
 * Drives the app's trading screens under Robolectric against loopback market-data and trading
 * servers, which start once for the class while each test signs a user in afresh. Each test
 * reaches its screen as a user does: home, then the drawer, then the bottom navigation, with
 * follow() turning each recorded start intent into a live activity. Static helpers render list
 * rows through the list's own adapter and flatten their text, so assertions compare plain strings
 * such as "SYMBOL|price|change". Host.run and Host.settle give screens time for their network
 * replies before the asserts read them.
 */
package com.mellero.bse.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellero.bse.mobile.rumitrade.Common;
import com.mellero.bse.mobile.rumitrade.GetQuoteActivity;
import com.mellero.bse.mobile.rumitrade.api.RumiTrade;
import com.mellero.bse.mobile.rumitrade.api.RumiTradeError;
import com.mellero.bse.mobile.rumitrade.api.iam.UserPreferences;
import com.mellero.bse.mobile.rumitrade.baskets.BasketActivity;
import com.mellero.bse.mobile.rumitrade.baskets.BasketDetailActivity;
import com.mellero.bse.mobile.rumitrade.chatbot.RoboTalkActivity;
import com.mellero.bse.mobile.rumitrade.markets.MarketsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import stubs.host.Host;
import stubs.host.Providers;
import stubs.host.RumiSignIn;
import stubs.market.MarketDataServer;
import stubs.stream.StreamServer;
import stubs.rumi.RumiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Z1-Z8, the RumiTrade screens, against the RumiTrade and market-data replacements on loopback.
 * RumiTrade is opened from HomeActivity's drawer, as a user opens it; the
 * device is signed in through the sign-in stand-in, as no screen of the app writes the account.
 */
@RunWith(RobolectricTestRunner.class)
public class RumiTradeTest {

    /**
     * Static so both servers outlive single tests and are shared by every test in the class;
     * rumi.hits and market.hits count requests to a path across all tests.
     */
    private static MarketDataServer market;
    private static RumiServer rumi;

    /**
     * Runs once before any test, so both servers are listening before the first screen asks them
     * for data.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        market = MarketDataServer.start();
        rumi = RumiServer.start();
    }

    /**
     * Runs before every test, so each test starts signed in as the same account; a test that needs
     * another account signs in again itself.
     */
    @Before
    public void signedIn() throws Exception {
        Providers.install();
        RumiSignIn.signIn("asha.k");
    }

    /**
     * Goes home, picks the drawer entry and expects that pick to start the markets screen, which
     * it then builds and returns.
     */
    static MarketsActivity markets() {
        HomeActivity home = Host.home();
        Host.drawer(home, "RumiTrade");
        return follow(home, MarketsActivity.class);
    }

    /** Opens the activity the given one started, as the system does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The shadow keeps started intents in order; this consumes the next one, so a test that
        // calls follow twice on one activity gets its starts in sequence.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the screen started some other activity than expected, before trying to
        // build it.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the intent that was
        // really sent, so its extras reach the new screen.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        Host.run(500);
        return activity;
    }

    /** The list's row at the position, rendered by the list's own adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // A new holder is created and bound on each call rather than taken from the list's
        // children, so any position can be read even when it is off screen or not yet laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** What each row of the list shows. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String text = Host.visibleText(row(list, i));
            // Drops the trailing character of Host.visibleText and joins lines with '|': for
            // example "INFY\nTCS\n" becomes "INFY|TCS". An empty string stays empty because of
            // Math.max.
            out.add(text.substring(0, Math.max(0, text.length() - 1)).replace('\n', '|'));
        }
        return out;
    }

    /** The first cell of each row (a symbol, a basket's name). */
    static List<String> firsts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (String row : rows(list)) {
            // Takes the text before the first '|'; a row with no text yields "".
            out.add(row.split("\\|")[0]);
        }
        return out;
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given
     * string, or null; partial matches do not count.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row on screen that shows the text. */
    static View rowWithText(RecyclerView list, String text) {
        // Unlike row(), this looks only at the list's attached children, so the returned view is
        // one the user could tap, and it is null for rows off screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The list of the pager's page on screen. */
    static RecyclerView page(Activity activity, int pagerId, int listId) {
        ViewPager pager = activity.findViewById(pagerId);
        PagerAdapter adapter = pager.getAdapter();
        // Asks the adapter for the item at the current position; on an already shown page this is
        // expected to be the fragment on screen, whose view then holds the list.
        Fragment fragment = (Fragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        return fragment.getView().findViewById(listId);
    }

    /** Scrolls the list to its end, as a user does, until no further page comes. */
    static void scrollToEnd(RecyclerView list) {
        // Each outer pass scrolls far past the end, then waits up to 3 s for the item count to
        // grow. The loop ends on the first pass that adds nothing, so a failed or final page makes
        // it return after one idle wait.
        int before;
        do {
            before = list.getAdapter().getItemCount();
            list.scrollBy(0, 100000);
            long end = System.currentTimeMillis() + 3000;
            while (list.getAdapter().getItemCount() == before && System.currentTimeMillis() < end) {
                Host.run(100);
            }
        } while (list.getAdapter().getItemCount() != before);
    }

    static void pickMenu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fires the toolbar menu item as a tap would, then gives the screen time to react.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        Host.run(400);
    }

    @Test
    public void bottomNavigationMovesBetweenScreensAndNeedsNetwork() {
        MarketsActivity markets = markets();
        assertTrue(Host.visibleText(markets.findViewById(R.id.account_navigation)).contains("Markets\nBaskets\nRoboTalk"));

        // Moving to Baskets finishes Markets, while opening RoboTalk leaves Baskets running; from
        // Baskets, Markets again finishes it.
        markets.findViewById(R.id.bottom_nav_basket).performClick();
        assertTrue(markets.isFinishing());
        BasketActivity baskets = follow(markets, BasketActivity.class);
        baskets.findViewById(R.id.bottom_nav_robotalk).performClick();
        assertFalse(baskets.isFinishing());
        follow(baskets, RoboTalkActivity.class);
        baskets.findViewById(R.id.bottom_nav_markets).performClick();
        assertTrue(baskets.isFinishing());
        MarketsActivity again = follow(baskets, MarketsActivity.class);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next tap must only toast: no activity is started and the
        // current one keeps running.
        shadowOf(cm).setActiveNetworkInfo(null);
        again.findViewById(R.id.bottom_nav_basket).performClick();
        assertEquals("Application requires Network to proceed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void roboTalkShowsHistoryGreetsAndAnswersTypedText() {
        MarketsActivity markets = markets();
        markets.findViewById(R.id.bottom_nav_robotalk).performClick();
        RoboTalkActivity talk = follow(markets, RoboTalkActivity.class);
        RecyclerView list = talk.findViewById(R.id.reyclerview_message_list);
        // Waits until the history and the greeting have loaded, with the greeting as the last row.
        assertTrue(Host.settle(() -> rows(list).size() >= 5 && rows(list).get(rows(list).size() - 1).startsWith("Hello")));

        List<String> rows = rows(list);
        assertTrue(rows.get(0).startsWith("How is the market|"));
        assertTrue(rows.get(1).startsWith("S&P BSE SENSEX is at 83887.47, +1387.47 (+1.68%) from the previous close.|"));
        assertTrue(rows.get(2).startsWith("INFY|"));
        assertEquals("Infosys Ltd|INFY | IT Services|TCS|WIPRO|HCLTECH", rows.get(3));
        assertTrue(rows.get(rows.size() - 1).startsWith("Hello Asha! Ask me about the market"));
        // The quick-reply buttons' text, each padded with three spaces on both sides, read from
        // their shared parent.
        assertEquals("   Market snapshot   \n   RELIANCE   \n   INFY   \n   HDFCBANK   \n",
                Host.visibleText((View) talk.findViewById(R.id.quick_reply_1).getParent()));

        int count = rows.size();
        // Sending with an empty field must add no rows.
        talk.findViewById(R.id.button_chatbox_send).performClick();
        Host.run(500);
        assertEquals(count, list.getAdapter().getItemCount());

        EditText text = talk.findViewById(R.id.robotalk_chattext);
        text.setText("reliance");
        talk.findViewById(R.id.button_chatbox_send).performClick();
        // The field is cleared as soon as the message is sent; the two new rows are the user's
        // echo and the answer card.
        assertEquals("", text.getText().toString());
        assertTrue(Host.settle(() -> list.getAdapter().getItemCount() == count + 2));
        rows = rows(list);
        assertTrue(rows.get(count).startsWith("reliance|"));
        assertEquals("Reliance Industries Ltd|RELIANCE | Refineries", rows.get(count + 1));
        // The holder exists only once the row is laid out, so the wait comes before reading its
        // WebView.
        Host.settle(() -> list.findViewHolderForAdapterPosition(count + 1) != null);
        WebView card = list.findViewHolderForAdapterPosition(count + 1).itemView.findViewById(R.id.card_html);
        // The card's price line is HTML passed to the WebView through loadDataWithBaseURL.
        assertTrue(shadowOf(card).getLastLoadDataWithBaseURL().data.startsWith("<b>2923.42</b> -92.50 (-3.07%)"));
    }

    @Test
    public void roboTalkQuickRepliesCardButtonsAndVoiceToggle() throws Exception {
        RumiSignIn.signIn("ravi.m");
        MarketsActivity markets = markets();
        markets.findViewById(R.id.bottom_nav_robotalk).performClick();
        RoboTalkActivity talk = follow(markets, RoboTalkActivity.class);
        RecyclerView list = talk.findViewById(R.id.reyclerview_message_list);
        assertTrue(Host.settle(() -> list.getAdapter().getItemCount() > 0));
        String welcome = "Hello Ravi! Ask me about the market or about any stock by its name or symbol.";
        // The greeting uses the newly signed-in account's name and is also the text last spoken.
        assertTrue(rows(list).get(rows(list).size() - 1).startsWith(welcome + "|"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(welcome, shadowOf(tts).getLastSpokenText());
        assertEquals("   ITC   ", ((Button) talk.findViewById(R.id.quick_reply_3)).getText().toString());
        // Only three suggestions are given, so the fourth button is hidden.
        assertEquals(View.GONE, talk.findViewById(R.id.quick_reply_4).getVisibility());

        int count = list.getAdapter().getItemCount();
        talk.findViewById(R.id.quick_reply_1).performClick();
        assertTrue(Host.settle(() -> list.getAdapter().getItemCount() == count + 2));
        List<String> rows = rows(list);
        assertTrue(rows.get(count).startsWith("   Market snapshot   |"));
        String snapshot = "S&P BSE SENSEX is at 83887.47, +1387.47 (+1.68%) from the previous close.";
        assertTrue(rows.get(count + 1).startsWith(snapshot + "|"));
        assertEquals(snapshot, shadowOf(tts).getLastSpokenText());

        talk.findViewById(R.id.quick_reply_2).performClick();
        assertTrue(Host.settle(() -> list.getAdapter().getItemCount() == count + 4));
        assertEquals("Tata Consultancy Services Ltd|TCS | IT Services|INFY|WIPRO|HCLTECH", rows(list).get(count + 3));
        Host.settle(() -> list.findViewHolderForAdapterPosition(count + 3) != null);
        // Tapping a related symbol in the card sends it as a question, adding an echo and a card,
        // so the count grows by two.
        withText(list.findViewHolderForAdapterPosition(count + 3).itemView, "WIPRO").performClick();
        assertTrue(Host.settle(() -> list.getAdapter().getItemCount() == count + 6));
        assertTrue(rows(list).get(count + 4).startsWith("WIPRO|"));
        assertEquals("Wipro Ltd|WIPRO | IT Services|INFY|TCS|HCLTECH", rows(list).get(count + 5));

        pickMenu(talk, R.id.robotal_voice);
        assertTrue(Host.visibleText(talk.findViewById(R.id.toolbar)).contains("VOICE OFF"));
        // Turning voice off is kept in the default preferences under "voiceON".
        assertFalse(PreferenceManager.getDefaultSharedPreferences(talk).getBoolean("voiceON", true));
        String spoken = shadowOf(tts).getLastSpokenText();
        pickMenu(talk, R.id.robotalk_refresh);
        assertTrue(Host.settle(() -> list.getAdapter().getItemCount() == count + 7));
        assertTrue(rows(list).get(count + 6).startsWith(welcome + "|"));
        // After refresh the greeting comes back as a row, but with voice off nothing new is
        // spoken.
        assertEquals(spoken, shadowOf(tts).getLastSpokenText());
        pickMenu(talk, R.id.robotal_voice);
        // A second toggle turns voice back on and stores true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(talk).getBoolean("voiceON", false));
    }

    @Test
    public void basketsAreListedByCategory() {
        MarketsActivity markets = markets();
        markets.findViewById(R.id.bottom_nav_basket).performClick();
        BasketActivity baskets = follow(markets, BasketActivity.class);
        TabLayout tabs = baskets.findViewById(R.id.tabLayout);
        // Tabs come from the server's categories, so the test waits for all three first.
        assertTrue(Host.settle(() -> tabs.getTabCount() == 3));
        assertEquals("Momentum Sector Theme", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        assertEquals(Arrays.asList("Momentum Movers"), firsts(page(baskets, R.id.viewpager, R.id.basket_listing_recycler)));
        tabs.getTabAt(1).select();
        Host.run(300);
        assertEquals(Arrays.asList("Banking Leaders", "IT Exporters", "Auto Makers"),
                firsts(page(baskets, R.id.viewpager, R.id.basket_listing_recycler)));
        tabs.getTabAt(2).select();
        Host.run(300);
        assertEquals(Arrays.asList("Consumer Staples", "Power Utilities"),
                firsts(page(baskets, R.id.viewpager, R.id.basket_listing_recycler)));
    }

    @Test
    public void basketDetailShowsChangeSinceEntryFollowsAndOpensQuote() {
        MarketsActivity markets = markets();
        markets.findViewById(R.id.bottom_nav_basket).performClick();
        BasketActivity baskets = follow(markets, BasketActivity.class);
        TabLayout tabs = baskets.findViewById(R.id.tabLayout);
        assertTrue(Host.settle(() -> tabs.getTabCount() == 3));
        tabs.getTabAt(1).select();
        Host.run(300);
        RecyclerView sector = page(baskets, R.id.viewpager, R.id.basket_listing_recycler);
        rowWithText(sector, "Banking Leaders").performClick();
        Intent next = shadowOf(baskets).getNextStartedActivity();
        // The tapped row passes the basket's ID, not its name, to the detail screen.
        assertEquals("B1", next.getStringExtra("basketID"));
        BasketDetailActivity detail = Robolectric.buildActivity(BasketDetailActivity.class, next).setup().get();
        RecyclerView items = detail.findViewById(R.id.basket_stocks_recycler);
        assertTrue(Host.settle(() -> items.getAdapter().getItemCount() == 5));
        assertEquals("Banking_Leaders", detail.getSupportActionBar().getTitle());
        assertEquals("Large private and public sector banks with steady deposit growth",
                ((TextView) detail.findViewById(R.id.basket_detail_description)).getText().toString());

        List<String> rows = rows(items);
        assertEquals(Arrays.asList("AXISBANK", "HDFCBANK", "ICICIBANK", "KOTAKBANK", "SBIN"), firsts(items));
        assertTrue(rows.get(0).startsWith("AXISBANK|3746.3|10.19%|(Added "));
        assertTrue(rows.get(0).endsWith("|Margins widened for the third quarter running"));
        assertTrue(rows.get(1).startsWith("HDFCBANK|7999.11|4.56%|"));
        assertTrue(rows.get(2).startsWith("ICICIBANK|2156.71|-2.43%|"));
        // A 0% change is shown in the down colour (fourth entry below), so only changes above zero
        // count as up.
        assertTrue(rows.get(3).startsWith("KOTAKBANK|3256.18|0%|"));
        int up = ContextCompat.getColor(detail, R.color.colorUpDirection);
        int down = ContextCompat.getColor(detail, R.color.colorDownDirection);
        TextView[] change = new TextView[5];
        for (int i = 0; i < 5; i++) {
            change[i] = row(items, i).findViewById(R.id.card_stock_price_pct_change);
        }
        assertEquals(Arrays.asList(up, up, down, down, up), Arrays.asList(change[0].getCurrentTextColor(),
                change[1].getCurrentTextColor(), change[2].getCurrentTextColor(), change[3].getCurrentTextColor(),
                change[4].getCurrentTextColor()));

        FloatingActionButton fab = detail.findViewById(R.id.basket_follow_fab);
        // The account already follows this basket, so the button shows minus; each tap toggles it,
        // toasts and swaps the icon.
        assertEquals(R.drawable.minusfinal, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        assertTrue(Host.settle(() -> "Unfollowed the basket".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.settle(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.plusfinal));
        fab.performClick();
        assertTrue(Host.settle(() -> "Followed the basket".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.settle(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.minusfinal));

        // Tapping the second row opens a quote for that stock with its code, type and symbol as
        // extras.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent quote = shadowOf(detail).getNextStartedActivity();
        assertEquals(GetQuoteActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("500180 EQ HDFCBANK", quote.getStringExtra("scrips") + " " + quote.getStringExtra("type")
                + " " + quote.getStringExtra("scripName"));
    }

    @Test
    public void newsFeedLoadsPagesAtTheEndOfTheList() {
        MarketsActivity markets = markets();
        RecyclerView news = page(markets, R.id.markets_viewpager, R.id.pulse_event_recycler);
        assertTrue(Host.settle(() -> news.getAdapter().getItemCount() >= 5));
        assertTrue(rows(news).get(0).endsWith("|Infosys raises its revenue growth guidance for the year"));
        scrollToEnd(news);
        assertEquals(Arrays.asList("INFY", "LT", "HDFCBANK", "RELIANCE", "ITC", "TCS", "NTPC", "SBIN", "MARUTI",
                "SUNPHARMA", "WIPRO", "ICICIBANK"), firsts(news));
        // Either request means the feed asked the server for a further page after the last event
        // it had.
        assertTrue(rumi.hits("feed?lastEventID=N05") + rumi.hits("feed?lastEventID=N09") > 0);
    }

    @Test
    public void pulseShowsTechnicalEventsByDirectionAndOpensQuote() {
        MarketsActivity markets = markets();
        TabLayout tabs = markets.findViewById(R.id.markets_tabs);
        assertEquals("News Pulse", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        Host.run(300);
        RecyclerView pulse = page(markets, R.id.markets_viewpager, R.id.pulse_event_recycler);
        assertTrue(Host.settle(() -> pulse.getAdapter().getItemCount() >= 5));
        // A next page that fails (no server at the address) is asked for again at the next scroll.
        String server = RumiTrade.baseUrl;
        // Nothing listens on port 1 of loopback, so the page request fails and scrollToEnd returns
        // after one idle wait.
        RumiTrade.baseUrl = "http://127.0.0.1:1/";
        scrollToEnd(pulse);
        // The address is restored before scrolling again, and the list goes back to the top so the
        // next scroll reaches the end afresh.
        RumiTrade.baseUrl = server;
        pulse.scrollToPosition(0);
        Host.run(300);
        scrollToEnd(pulse);
        assertEquals(Arrays.asList("ITC", "BAJFINANCE", "TATAMOTORS", "HDFCBANK", "INFY", "AXISBANK", "RELIANCE",
                "WIPRO", "ASIANPAINT", "NTPC", "SBIN", "ICICIBANK"), firsts(pulse));
        assertTrue(rows(pulse).get(0).startsWith("ITC|3363.89|Opened above the previous day's high|"));

        int[] colours = new int[12];
        for (int i = 0; i < 12; i++) {
            colours[i] = ((TextView) row(pulse, i).findViewById(R.id.card_pulse_item_event)).getCurrentTextColor();
        }
        int up = ContextCompat.getColor(markets, R.color.colorUpDirection);
        int down = ContextCompat.getColor(markets, R.color.colorDownDirection);
        int other = ContextCompat.getColor(markets, R.color.colorPrimary);
        // Events with no direction use the primary colour, here the eleventh row.
        assertEquals(Arrays.toString(new int[]{up, up, down, up, down, up, down, up, down, down, other, up}),
                Arrays.toString(colours));

        pulse.scrollToPosition(0);
        Host.run(300);
        pulse.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent quote = shadowOf(markets).getNextStartedActivity();
        assertEquals(GetQuoteActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("500875 EQ ITC", quote.getStringExtra("scrips") + " " + quote.getStringExtra("type")
                + " " + quote.getStringExtra("scripName"));
    }

    @Test
    public void ownFilterKeepsTheUsersStocksInBothTabs() {
        MarketsActivity markets = markets();
        RecyclerView news = page(markets, R.id.markets_viewpager, R.id.pulse_event_recycler);
        assertTrue(Host.settle(() -> news.getAdapter().getItemCount() >= 5));
        pickMenu(markets, R.id.markets_filter);
        // Filter 1 keeps only the user's own stocks, and the menu then offers "All stocks" to
        // switch back.
        assertEquals(1, markets.feedFilter);
        assertTrue(Host.visibleText(markets.findViewById(R.id.toolbar)).contains("All stocks"));
        assertTrue(Host.settle(() -> firsts(news).equals(Arrays.asList("INFY", "HDFCBANK", "RELIANCE", "SBIN", "ICICIBANK"))));
        ((TabLayout) markets.findViewById(R.id.markets_tabs)).getTabAt(1).select();
        Host.run(300);
        RecyclerView pulse = page(markets, R.id.markets_viewpager, R.id.pulse_event_recycler);
        scrollToEnd(pulse);
        // The same filter applies to the Pulse tab when it loads its pages.
        assertEquals(Arrays.asList("HDFCBANK", "INFY", "AXISBANK", "RELIANCE", "SBIN", "ICICIBANK"), firsts(pulse));

        pickMenu(markets, R.id.markets_filter);
        assertEquals(0, markets.feedFilter);
        // Filter 0 brings back every stock, so a stock outside the user's list is second again.
        assertTrue(Host.settle(() -> firsts(news).size() >= 5 && firsts(news).get(1).equals("LT")));
    }

    @Test
    public void rumiQuoteScreenAsksTheQuoteOfTheTappedStock() throws Exception {
        Host.home();
        // Set before the quote screen opens and cleared in finally, so later tests do not inherit
        // it.
        System.setProperty("stream.interval", "3600000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetQuoteActivity.class)
                .putExtra("scrips", "500875").putExtra("type", "EQ").putExtra("scripName", "ITC");
        // Counted before opening, so the assert below proves this screen made its own quote
        // request.
        int asked = market.hits("msource/getquote.aspx");
        GetQuoteActivity quote = Robolectric.buildActivity(GetQuoteActivity.class, intent).setup().get();
        Host.run(1000);
        assertEquals("ITC", quote.getSupportActionBar().getTitle());
        TabLayout tabs = quote.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Stock Trading", "Announcements", "Results", "Shareholding", "Corp. Action",
                "Voting Results", "Bulk / Block Deals", "Technical"), names);
        assertTrue(market.hits("msource/getquote.aspx") > asked);

        // Z7 live: the quote joins its code's stream, and a tick moves the price shown
        StreamServer stream = StreamServer.start();
        try {
            assertTrue(Host.settle(() -> stream.joined("scripcodes")));
            TextView price = quote.findViewById(R.id.lblSensexValue);
            // sockets of earlier screens may rejoin first: tick until this screen has its price
            boolean shown = false;
            for (int i = 0; i < 10 && !shown; i++) {
                stream.tick();
                Host.run(500);
                // Grouping commas are removed and the server's price is formatted with Locale.US,
                // so 3,363.89 on screen matches "3363.89".
                shown = price.getText().toString().replace(",", "")
                        .equals(String.format(java.util.Locale.US, "%.2f", stream.price("500875")));
            }
            assertTrue(shown);
        } finally {
            StreamServer.stop();
            System.clearProperty("stream.interval");
        }
    }

    @Test
    public void commonKeepsPreferencesAsJsonAndParsesErrors() throws Exception {
        MarketsActivity markets = markets();
        UserPreferences prefs = new UserPreferences();
        prefs.setUserID("u9");
        prefs.setBaskets(new HashSet<>(Collections.singletonList("B2")));
        Common.savePrefs(markets, prefs);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(markets);
        // The stored JSON lists keys in this order, "baskets" then "userID".
        assertEquals("{\"baskets\":[\"B2\"],\"userID\":\"u9\"}", stored.getString("prefs", null));
        UserPreferences read = Common.getPreferences(markets);
        assertEquals("u9", read.getUserID());
        assertEquals(prefs.getBaskets(), read.getBaskets());

        RumiTradeError error = Common.parseError(Response.error(404, ResponseBody.create(
                MediaType.parse("application/json"), "{\"status\":400,\"message\":\"no user zz\"}")));
        // The status comes from the HTTP code, 404, not from the body's 400; the message comes
        // from the body.
        assertEquals(404, error.getStatus());
        assertEquals("no user zz", error.getMessage());
        error = Common.parseError(Response.error(502, ResponseBody.create(MediaType.parse("text/html"), "<html>")));
        // A body that is not JSON gives status 0 and a null message instead of an exception.
        assertEquals(0, error.getStatus());
        assertNull(error.getMessage());

        // Through the app: an account the replacement doesn't know comes back as a 404 RumiTradeError.
        PreferenceManager.getDefaultSharedPreferences(markets).edit().putString("rumitradeUserID", "zz").commit();
        Intent open = new Intent(markets, BasketDetailActivity.class).putExtra("basketID", "B3").putExtra("basketName", "x");
        BasketDetailActivity detail = Robolectric.buildActivity(BasketDetailActivity.class, open).setup().get();
        assertTrue(Host.settle(() -> ShadowLog.getLogsForTag("BasketDetailActivity").stream().anyMatch(log ->
                log.msg.equals("Error ocurred in loading user preferencesRumiTradeError{status=404, message=no user zz}"))));
        View fab = detail.findViewById(R.id.basket_follow_fab);
        // After that failure the follow button gets no click listener, so it cannot toggle.
        assertFalse(fab.hasOnClickListeners());
    }
}
