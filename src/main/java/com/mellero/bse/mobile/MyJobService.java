/*
 * Handles a scheduled job carrying a push message: when notifications are toggled on, it raises
 * the badge count and posts a system notification. generateNotification also stores the message in
 * NotificationDB, writes reqId^message to notification.crp, and broadcasts BROADCAST_ACTION.
 * Dismissing the notification fires NotificationBroadcastReceiver with the same reqId, which
 * lowers the badge and trims that file.
 */
package com.mellero.bse.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.sqlite.NotificationDB;
import com.mellero.bse.mobile.utility.Utilities;

import org.json.JSONObject;

public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            // A job without a "msg" extra does nothing.
            String message = jobParameters.getExtras().getString("msg");
            if (message != null) {
                int badgeCount = Utilities.getbadgecount(getApplicationContext());
                // The toggle defaults to on, so a user who never changed it gets notifications.
                boolean state = Utilities.getToggleState(getApplicationContext(), "toggleNotiState", true);
                if (state) {
                    ++badgeCount;
                    Utilities.saveBadgeCount(getApplicationContext(), badgeCount);
                    generateNotification(message.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false tells the system the work finished within this call.
        return false; //returns true if more work is in need.
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule the job if it is stopped.
        return false;
    }

    private void generateNotification(String message) {
        try {
            NotificationDB notificationDB = new NotificationDB(this);
            JSONObject obj = new JSONObject();
            obj.put("text", message);
            obj.put("time", com.mellero.bse.mobile.utility.Utilities.getDate());
            notificationDB.addRecord(obj);
            String applicationName = getString(R.string.app_name);
            // Built from the low 32 bits of the clock. It is the request code for the open and
            // delete intents, so each notification gets its own PendingIntents, and it is sent to
            // the receiver to match the stored entry.
            int reqId = Math.abs((int) System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("GCM", message);
            notificationIntent.putExtra(AppConstants.reqId, reqId);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, reqId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_TEXT, applicationName + " : " + message);
            // The share intent uses request code 0 with FLAG_UPDATE_CURRENT, so its text is
            // replaced by the newest message.
            PendingIntent pendingShareIntent = PendingIntent.getActivity(this, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .addAction(R.drawable.ic_action_share, getString(R.string.lbl_share), pendingShareIntent)
                    .setContentIntent(pendingNotificationIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setWhen(0)
                    .setChannelId("my_channel_03")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_icon))
                    .setAutoCancel(true)
                    .setContentTitle(applicationName)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setDeleteIntent(PendingIntent.getBroadcast(this, reqId, new Intent(this, NotificationBroadcastReceiver.class)
                            .setAction(AppConstants.notification_cancelled).putExtra(AppConstants.reqId, reqId), PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            // Vibrate and sound are on unless turned off in settings; they are added to defaults
            // after build.
            if (Utilities.getToggleState(getApplicationContext(), "toggleVibrate", true))
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            if (Utilities.getToggleState(getApplicationContext(), "toggleSoundState", true))
                notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id matches setChannelId above; on Android 8 and later a notification is
            // shown only on an existing channel.
            nm.createNotificationChannel(new NotificationChannel("my_channel_03", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH));
            // The id is fixed at 0, so each new message replaces the previous notification on
            // screen.
            nm.notify(0, notification);

            String strNotificationTest = reqId + "^" + message;
            if (!message.equalsIgnoreCase("")) {
                // The file is cleared first, so it holds only the latest reqId^message entry, e.g.
                // "123456^Market update".
                com.mellero.bse.mobile.utility.Utilities.clearFileContent("notification.crp");
                com.mellero.bse.mobile.utility.Utilities.filewrite("notification.crp", getBaseContext(), strNotificationTest);
            }
            Intent localIntent = new Intent();
            localIntent.setAction(AppConstants.BROADCAST_ACTION);
            localIntent.putExtra("ClickedMenu", "notification");
            // Announces the new notification, with the "notification" menu key, to any receiver
            // registered for BROADCAST_ACTION.
            getBaseContext().sendBroadcast(localIntent);
        } catch (Exception e) {
            Log.e(App.TAG, "Error(GcmIntentSevice.generateNotification):" + e.toString());
        }
    }
}
