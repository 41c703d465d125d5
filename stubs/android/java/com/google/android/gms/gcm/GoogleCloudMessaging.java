// Stand-in for Google Cloud Messaging (a push service, not rebuilt). register() hands out a
// registration id made from the app and the sender; pushes arrive as the broadcast the host sends
// to GcmBroadcastReceiver (action com.google.android.c2dm.intent.RECEIVE, extra "message").
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Blocking, as the real call is: not on the main thread. */
    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        String key = context.getPackageName() + ":" + String.join(",", senderIds);
        return UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
    }
}
