// The host's part under Robolectric, shared by the start command (AppStart) and the tests: runs the
// main looper while the app's background work finishes, reads what a screen shows, and saves it.
package stubs.host;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;
import com.mellero.bse.mobile.data.AppConstants;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /** Runs the main looper until done holds (background answers arrive on it) or 10 s pass. */
    public static boolean settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for a while of real time, for background work with no end to wait for. */
    public static void run(int realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        settle(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper's clock run on, as time passes on a device. */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens HomeActivity as Splash does once App's domain lookup has answered (Splash's 2 s delay
     * gives it that time), and lets its first screen load.
     */
    public static HomeActivity home() {
        settle(() -> AppConstants.domainurl.startsWith("http://127.0.0.1"));
        try {
            Providers.install();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        run(300);
        return home;
    }

    /** Taps the drawer's entry with this label, as a user does, and lets the screen load. */
    public static void drawer(HomeActivity home, String label) {
        ListView menu = (ListView) home.findViewById(R.id.left_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().startsWith(label)) {
                menu.performItemClick(null, i, i);
                run(300);
                return;
            }
        }
        throw new IllegalArgumentException("no drawer entry " + label);
    }

    /** The screen shown in HomeActivity's content frame. */
    public static Fragment current(AppCompatActivity home) {
        return home.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
