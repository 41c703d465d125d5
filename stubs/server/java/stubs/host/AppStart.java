// The start command's host (README, "Start"): starts the replacements on loopback, launches the app
// from its manifest launcher under Robolectric, lets Splash's timer run, and for each screen that
// opens saves target/screens/<n>-<Activity>.png and prints the text it shows. The app is launched a
// second time, as a user opens it again, which routes past the tour. The device is signed in to
// RumiTrade as asha.k (RumiSignIn), so the drawer's RumiTrade screens have their account.
package stubs.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.market.MarketDataServer;
import stubs.rumi.RumiServer;
import stubs.stream.StreamServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private int screen;

    @BeforeClass
    public static void startReplacements() throws Exception {
        MarketDataServer.start();
        StreamServer.start();
        RumiServer.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("market-data replacement on " + MarketDataServer.baseUrl());
        System.out.println("RumiTrade account " + RumiSignIn.signIn("asha.k"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("== launch " + launch);
            Intent next = launcher;
            while (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                Host.run(3000);
                show(activity);
                Host.wait(2000);
                next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            }
        }
    }

    private void show(Activity activity) throws Exception {
        screen++;
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("-- " + name + " -> " + Host.savePng(activity, name).getPath());
        System.out.print(Host.visibleText(activity.getWindow().getDecorView()));
    }
}
