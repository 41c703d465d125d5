/*
 * Drives the app's push-notification path end to end under Robolectric. A GCM-style broadcast
 * reaches the app's receiver, which schedules job 11; the test then runs MyJobService itself, with
 * parameters rebuilt from that pending job, and reads back the posted notification. Later tests
 * follow the notification on: its tap and delete intents, the stored list, and the pop-up that
 * pages through stored messages. They also cover a beacon in range posting a market-change
 * notification, and the device registration and notification setting sent from HomeActivity. All
 * tests share the MarketDataServer started once for the class, and read saved toggles, the
 * notification file and the database through the app's own utilities.
 */
package com.mellero.bse.mobile;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.sqlite.NotificationDB;
import com.mellero.bse.mobile.utility.GlobalVariables;
import com.mellero.bse.mobile.utility.Utilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.UUID;

import stubs.host.Host;
import stubs.market.MarketDataServer;
import stubs.market.NotificationRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1-G7: a push arriving, shown, tapped and dismissed; the list and pop-up; beacons; registration. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The Robolectric application, through which broadcasts are sent and system services, shadows
     * and saved preferences are reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Started once before any test, so the requests of every test reach the same market-data
     * server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        MarketDataServer.start();
    }

    /** Sends a push as GCM does and runs the job the receiver schedules, as Android would. */
    private Notification push(String message) throws Exception {
        // The intent is limited to the app's own package, so only its receiver handles it; the
        // message text travels in the "message" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", message));
        // The receiver's work must have run before job 11 is looked up below.
        Host.run(100);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 11 is the one the receiver schedules. A null here fails the push even when
        // notifications are switched off; pushWithNotificationsOffChangesNothing relies on the job
        // still being scheduled then and gets null only from the notification lookup.
        JobInfo job = scheduler.getPendingJob(11);
        assertNotNull(job);
        // Robolectric does not run scheduled jobs, so the service is created and its onStartJob is
        // called directly with the pending job's id and extras.
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        service.onStartJob(parameters(job.getId(), job.getExtras()));
        // Notification id 0 is read back; when nothing was posted this is null.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Builds a JobParameters by reflection because the framework class has no public constructor.
     * It takes the declared constructor with the most parameters (the first one seen wins a tie)
     * and passes the job id as its first int argument. Every PersistableBundle argument gets the
     * extras, other primitives get false or 0, and other references are left null.
     */
    private static JobParameters parameters(int id, PersistableBundle extras) throws Exception {
        Constructor<?> ctor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (ctor == null || c.getParameterCount() > ctor.getParameterCount()) {
                ctor = c;
            }
        }
        Class<?>[] types = ctor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class && !idSet) {
                args[i] = id;
                idSet = true;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            } else if (types[i].isPrimitive()) {
                // The casts to Object keep the conditional from unboxing, so boolean slots get a
                // Boolean and other primitive slots an Integer 0.
                args[i] = types[i] == boolean.class ? (Object) false : (Object) 0;
            }
        }
        // The chosen constructor is not public, so access is opened before newInstance.
        ctor.setAccessible(true);
        return (JobParameters) ctor.newInstance(args);
    }

    /** Taps the view's middle as a finger does, through its window: a view with no size gets no tap. */
    private static void tap(View view) {
        int[] at = new int[2];
        // Window coordinates are what the root view expects, so the event lands on whatever view
        // is on top at that point, as with a finger; a 100×40 view at (20, 300) is tapped at (70,
        // 320).
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair reads as a tap and not a long press.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        Host.run(100);
    }

    @Test
    public void pushIsStoredShownAndOpensThePopUp() throws Exception {
        Notification notification = push("Sensex closes higher");
        assertEquals("Sensex closes higher", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, Utilities.getbadgecount(app));
        assertEquals("Sensex closes higher", new NotificationDB(app).getNotificationRecord().getJSONObject(0).getString("text"));
        // The notification file holds entries of the form id^text, as
        // popUpPagesThroughStoredNotifications writes them, so only the ending can be checked
        // without knowing the id.
        String stored = Utilities.readFileFromInternalStorage(AppConstants.NOTIFICATION_FILE, app);
        assertTrue(stored.endsWith("^Sensex closes higher"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AppConstants.BROADCAST_ACTION.equals(i.getAction())));
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        assertEquals("text/plain", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getType());

        // The content intent is what tapping the notification fires; starting HomeActivity with it
        // must open the pop-up dialog showing the message.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.txtNotification);
        assertEquals("Sensex closes higher", text.getText().toString());

        // Sending the delete intent's broadcast is what swiping the notification away does;
        // afterwards the badge is back to 0 and the stored file is empty.
        app.sendBroadcast(shadowOf(notification.deleteIntent).getSavedIntent());
        Host.run(100);
        assertEquals(0, Utilities.getbadgecount(app));
        assertEquals("", Utilities.readFileFromInternalStorage(AppConstants.NOTIFICATION_FILE, app));
    }

    @Test
    public void pushWithNotificationsOffChangesNothing() throws Exception {
        // Both the notification and sound toggles are saved off before the push, so the receiver
        // path runs but must post nothing and leave the badge at 0.
        Utilities.saveToggleState(false, app, "toggleNotiState");
        Utilities.saveToggleState(false, app, "toggleSoundState");
        assertEquals(null, push("Quiet"));
        assertEquals(0, Utilities.getbadgecount(app));
        // With notifications back on and sound still off, the next push posts a notification whose
        // defaults lack DEFAULT_SOUND.
        Utilities.saveToggleState(true, app, "toggleNotiState");
        assertTrue((push("Loud").defaults & Notification.DEFAULT_SOUND) == 0);
    }

    @Test
    public void notificationListShowsNewestAndClearsAll() throws Exception {
        push("First");
        push("Second");
        HomeActivity home = Host.home();
        Host.drawer(home, "Notifications");
        RecyclerView list = Host.current(home).getView().findViewById(R.id.recyclerview);
        // Two pushes give two rows; the adapter can be absent until the list has loaded, hence the
        // null check inside the condition.
        assertTrue(Host.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // The delete icon asks for confirmation, and only its positive button clears the table,
        // checked through NotificationDB.count().
        tap(Host.current(home).getView().findViewById(R.id.imgDelete));
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertEquals(0, new NotificationDB(app).count());
    }

    @Test
    public void popUpPagesThroughStoredNotifications() throws Exception {
        // Two entries in the id^text form, written in order, so id 22 is the newer one.
        Utilities.filewrite(AppConstants.NOTIFICATION_FILE, app, "11^Old news");
        Utilities.filewrite(AppConstants.NOTIFICATION_FILE, app, "22^New news");
        // Mimics a notification tap: GCM holds the text and reqId the id of the entry to show
        // first.
        Intent tap = new Intent(app, HomeActivity.class).putExtra("GCM", "New news").putExtra(AppConstants.reqId, 22);
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        android.app.Dialog popUp = ShadowDialog.getLatestDialog();
        TextView text = popUp.findViewById(R.id.txtNotification);
        // Only the newest entry shows at first, between the Close and Clear All texts; the arrows
        // carry no text.
        assertEquals("Close\nNew news\nClear All\n", Host.visibleText(popUp.getWindow().getDecorView()));
        // The right arrow pages to the older entry, the left arrow back again, and Clear All
        // empties the file.
        tap(popUp.findViewById(R.id.imgRightArrow));
        assertEquals("Old news", text.getText().toString());
        tap(popUp.findViewById(R.id.imgLeftArrow));
        assertEquals("New news", text.getText().toString());
        tap(popUp.findViewById(R.id.btnClearAll));
        assertEquals("", Utilities.readFileFromInternalStorage(AppConstants.NOTIFICATION_FILE, app));
    }

    @Test
    public void beaconNearbyShowsTheSensexChange() throws Exception {
        HomeActivity home = Host.home();
        // Handing in a new ToggleButton turns the beacon setting on, which is saved as
        // toggleBeaconState and starts BeaconService.
        home.setBeaconsSetting(new ToggleButton(home));
        assertTrue(Utilities.getToggleState(app, "toggleBeaconState", false));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), start.getComponent().getClassName());
        // BeaconManager.IN_RANGE is static, so the beacon added here is seen by the service and
        // must be removed in the finally block, or later tests would find it still in range.
        BeaconManager.IN_RANGE.add(new Beacon(UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0"), 1, 1));
        try {
            // The service is built from the very intent the app started, then run with start id 1.
            Robolectric.buildService(BeaconService.class, start).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(Host.settle(() -> shadowOf(nm).getNotification(0) != null));
            String text = shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT);
            // Only the fixed parts of the change line are checked, since the figures come from
            // served market data; on failure the text itself is the assertion message.
            assertTrue(text, text.contains(", Change ") && text.contains(", Per Change "));
        } finally {
            BeaconManager.IN_RANGE.clear();
        }
    }

    @Test
    public void homeRegistersTheDeviceAndSendsItsNotificationSetting() {
        HomeActivity home = Host.home();
        // Starting HomeActivity registers the device under GlobalVariables.MOB_IMEI_Num_data, and
        // the server stub records that registration.
        assertTrue(Host.settle(() -> NotificationRoutes.registration(GlobalVariables.MOB_IMEI_Num_data) != null));
        // The notification toggle lives in the dialog the Language drawer item opens; turning it
        // off and pressing OK must send the setting "0" for the same device key.
        Host.drawer(home, "Language");
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        ((ToggleButton) settings.findViewById(R.id.togglenotifi)).setChecked(false);
        settings.findViewById(R.id.btnDialogOK).performClick();
        assertTrue(Host.settle(() -> "0".equals(NotificationRoutes.setting(GlobalVariables.MOB_IMEI_Num_data))));
    }
}
