/*
 * Robolectric tests that start the app from the launcher intent the package manager resolves and
 * follow it from Splash into the help tour and the home screen. The stub market data server is
 * started once before any test. launchAndWait is the shared path: it builds Splash, waits two
 * seconds, checks that Splash is finishing and hands back the intent Splash started. The
 * no-network test keeps Splash open instead and drives its dialogs through the latest shown
 * dialog.
 */
package com.mellero.bse.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.utility.Utilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;
import stubs.market.MarketDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1 start-up, S2 splash routing, S3 help tour, each from the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before all tests in the class, so every test starts with the server already
        // started.
        MarketDataServer.start();
    }

    private static Intent launcher() {
        Context context = RuntimeEnvironment.getApplication();
        // PackageManager gives null here if the manifest declares no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Launches the app as the home screen does and returns the activity that Splash opens. */
    static Intent launchAndWait() {
        // setup() runs create, start, postCreate, resume and visible, so Splash's start-up work
        // has begun before the wait.
        Splash splash = Robolectric.buildActivity(Splash.class, launcher()).setup().get();
        Host.wait(2000);
        assertTrue(splash.isFinishing());
        // Gives the latest started intent not yet read, and reading it removes it from the
        // shadow's queue.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startUpReadsVersionAndDomain() {
        // A delta of 0 demands an exact match with 5.7.
        assertEquals(5.7, AppConstants.VERSION_NUMBER, 0);
        assertTrue(Host.settle(() -> AppConstants.domainurl.equals(MarketDataServer.baseUrl())));
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
    }

    @Test
    public void splashOpensTourFirstThenHome() {
        // The launcher intent must name Splash, so the routing checks below really start from the
        // app's entry point.
        assertEquals(Splash.class.getName(), launcher().getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), launchAndWait().getComponent().getClassName());
        // The first launch in a fresh application opens the tour and the next one opens home, so
        // swapping these two lines would fail both.
        assertEquals(HomeActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void splashWithoutNetworkShowsErrorAndBackAsksToClose() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class, launcher()).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.errorcontents);
        assertEquals("Application requires Network to proceed", text.getText().toString());
        Host.wait(2000);
        // Two seconds on, Splash has still started nothing, so without a network it does not route
        // on.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Back on the error screen swaps the message for an exit prompt, and its OK button
        // finishes Splash.
        splash.onBackPressed();
        text = ShadowDialog.getLatestDialog().findViewById(R.id.errorcontents);
        assertEquals("Do you want exit the Application?", text.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.errorok).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tourShowsBuiltInPagesAndSkipOpensHome() {
        // Robolectric gives each test a new application, so this is a first launch and the intent
        // targets HelpActivity, which is then built from it.
        Intent tour = launchAndWait();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, tour).setup().get();
        ViewPager pager = help.findViewById(R.id.pager_helper);
        assertTrue(Host.settle(() -> pager.getAdapter() != null));
        // Eight built-in pages, at indexes 0 to 7.
        assertEquals(8, pager.getAdapter().getCount());

        // Page 6 is the last but one, so the button still reads Skip Tour; on the last page, 7, it
        // turns to Get Started.
        pager.setCurrentItem(6);
        // The condition is constant true and the result unused, so the call only lets the page
        // change take effect before the button text is read.
        Host.settle(() -> true);
        Button skip = help.findViewById(R.id.btn_skip_tour);
        assertEquals("Skip Tour", skip.getText().toString());
        pager.setCurrentItem(7);
        Host.settle(() -> true);
        assertEquals("Get Started", skip.getText().toString());
        // What's new jumps back to the first page, index 0.
        help.findViewById(R.id.btn_whats_new).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Skip, even when labelled Get Started, finishes the tour and opens HomeActivity.
        skip.performClick();
        assertTrue(help.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tourFollowsServedListOnceImagesWereSaved() {
        // Stored before the activity is built, this value leaves the pager with 5 pages instead of
        // the 8 built-in ones.
        Utilities.setToSharedPreferences(AppConstants.HelperKEY, "tour,0,0,0,0,0");
        // Built with no intent, so the tour opens directly rather than through Splash.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager_helper);
        assertTrue(Host.settle(() -> pager.getAdapter() != null));
        assertEquals(5, pager.getAdapter().getCount());
    }
}
