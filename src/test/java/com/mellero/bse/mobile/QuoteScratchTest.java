package com.mellero.bse.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.host.Host;
import stubs.market.MarketDataServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteScratchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        MarketDataServer.start();
    }

    private void open(HomeActivity home, int code, String... kv) throws Exception {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        home.addFragment(code, b);
        Host.run(1500);
    }

    @Test
    public void scratch() throws Exception {
        HomeActivity home = Host.home();
        String[] types = System.getProperty("q.type", "EQ").split(",");
        open(home, Integer.parseInt(System.getProperty("q.code", "202")), "scrips", System.getProperty("q.scrip", "500325"), "type", types[0], "Date", "x", "Scripname", "GOLD", "expDate", "05 Feb 2027");
        Fragment f = Host.current(home);
        ViewPager pager = f.getView().findViewById(R.id.container);
        int pages = pager == null ? 1 : pager.getAdapter().getCount();
        for (int p = 0; p < pages; p++) {
            if (pager != null) { pager.setCurrentItem(p); Host.run(1500); }
            System.out.println("=== PAGE " + p + "\n" + Host.visibleText(f.getView()));
            Host.savePng(home, "scratch_" + System.getProperty("q.code", "202") + "_" + types[0] + "_" + p);
        }
    }
}
