package com.mellero.bse.mobile;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mellero.bse.mobile.fragments.GetQuoteFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MarketDataServer.start();
    }

    @Test
    public void explore() throws Exception {
        HomeActivity home = Host.home();
        Host.drawer(home, "Watchlist");
        Fragment watch = Host.current(home);
        System.out.println("WATCH " + watch + "\n" + Host.visibleText(watch.getView()));
        watch.getView().findViewById(R.id.img_addWatchlist).performClick();
        Host.run(200);
        Fragment search = Host.current(home);
        System.out.println("SEARCH " + search + "\n" + Host.visibleText(search.getView()));
        EditText text = search.getView().findViewById(R.id.searchscrip);
        text.setText("tata");
        RecyclerView list = search.getView().findViewById(R.id.recyclerview);
        assertTrue(Host.settle(() -> list.getChildCount() > 0));
        System.out.println("ROWS\n" + Host.visibleText(list));
        list.getChildAt(0).performClick();
        Host.run(200);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("NOW " + Host.current(home) + "\n" + Host.visibleText(Host.current(home).getView()));
        Host.savePng(home, "q1");
    }
}
