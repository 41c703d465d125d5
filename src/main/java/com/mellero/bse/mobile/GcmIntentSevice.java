/*
 * Handles a pushed message on a worker thread. If notifications are enabled in preferences, it
 * raises the badge count, stores the text with a timestamp in NotificationDB, and posts a
 * notification with open and share actions. It then writes the latest id and text to a file and
 * broadcasts that the notification menu changed. The wake lock taken by GcmBroadcastReceiver is
 * released once handling finishes without an exception.
 */
package com.mellero.bse.mobile;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.sqlite.NotificationDB;
import com.mellero.bse.mobile.utility.Utilities;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

/**
 * Description :  Handling GCM messages = printing message text on status bar
 */

public class GcmIntentSevice extends IntentService{
    public GcmIntentSevice() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            GoogleCloudMessaging.getInstance(this);
            String message = intent.getStringExtra("message");

            int badgecount = Utilities.getbadgecount(getApplicationContext());

            // The toggleNotiState preference defaults to true. When it is off, the message is
            // dropped and the badge count stays the same. When it is on, the count rises even if
            // the message extra is null.
            if (Utilities.getToggleState(getApplicationContext(), "toggleNotiState", true)) {
                Utilities.saveBadgeCount(getApplicationContext(), ++badgecount);
                if (message != null) {
                    this.generateNotification(message.trim());
                }

            }

            WakefulBroadcastReceiver.completeWakefulIntent(intent);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GcmIntentSevice.onHandleIntent):" + e.toString());
        }

    }

    private void addNotification(String msg) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle("Notifications Example")
                        .setContentText(msg);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, HomeActivity.class);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "my_channel_03";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(0, builder.build());
    }
    /**
     * Saves the message to NotificationDB before posting, so the text is stored even if posting
     * fails later. The share action sends 'app name : text' as plain text. Dismissing the
     * notification sends notification_cancelled with reqId to NotificationBroadcastReceiver.
     */
    @SuppressWarnings("deprecation")
    private void generateNotification(String text) {
        try {
            NotificationDB not_db = new NotificationDB(this);
            JSONObject jsonNot = new JSONObject();
            jsonNot.put("text", text);
            jsonNot.put("time", Utilities.getDate());
            not_db.addRecord(jsonNot);

            String msg = (this.getString(R.string.app_name));
            // Time-based request code used by the tap and delete PendingIntents, so each
            // notification keeps its own extras. The share PendingIntent uses 0, so
            // FLAG_UPDATE_CURRENT replaces its text on the next notification.
            int reqId = Math.abs((int) System.currentTimeMillis());
            Intent mIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already at the top of the stack and
            // hands it the text as the GCM extra, instead of starting a second copy.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra("GCM",text);
            mIntent.putExtra(AppConstants.reqId,reqId);
            PendingIntent pending = PendingIntent.getActivity(this, reqId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent sent_detail = new Intent(Intent.ACTION_SEND);
            sent_detail.setType("text/plain");
            sent_detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sent_detail.putExtra(Intent.EXTRA_TEXT,msg+" : "+text);
            PendingIntent pending_share = PendingIntent.getActivity(this, 0, sent_detail, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new
                    Notification.Builder(getApplicationContext())
                    .addAction(R.drawable.ic_action_share,
                            getString(R.string.lbl_share), pending_share)
                    .setContentIntent(pending)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setWhen(0).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_icon))
                    .setAutoCancel(true)
                    .setContentTitle(msg)
                    .setStyle(new Notification.BigTextStyle().bigText(text)).setContentText(text)
                    .setDeleteIntent(PendingIntent.getBroadcast(this, reqId, new Intent(this, NotificationBroadcastReceiver.class)
                            .setAction(AppConstants.notification_cancelled).putExtra(AppConstants.reqId, reqId), PendingIntent.FLAG_UPDATE_CURRENT));

            Notification notification = builder.build();
            // Vibration and sound both default to on; each is added to defaults only when its
            // preference is true.
            if (Utilities.getToggleState(getApplicationContext(), "toggleVibrate", true)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            if (Utilities.getToggleState(getApplicationContext(), "toggleSoundState", true)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Id 0 is shared, so each new message replaces the previous one on screen, while every
            // text stays in NotificationDB.
            notificationManager.notify(0, notification);

            String list = "";
            // Stored as 'reqId^text', for example '12345^Market closed'. The file is cleared first
            // so it holds only the latest message, and an empty text leaves the previous content.
            list = reqId+"^"+text;

            if (!text.equalsIgnoreCase("")) {
                Utilities.clearFileContent("notification.crp");
                Utilities.filewrite("notification.crp",getBaseContext(),list);

            }

            // Tells receivers registered for BROADCAST_ACTION that the notification menu has new
            // content.
            Intent iMenuClicked = new Intent();
            iMenuClicked.setAction(AppConstants.BROADCAST_ACTION);
            iMenuClicked.putExtra("ClickedMenu","notification");
            getBaseContext().sendBroadcast(iMenuClicked);

        } catch (Exception e) {
            Log.e(App.TAG, "Error(GcmIntentSevice.generateNotification):" + e.toString());
        }
    }
}
