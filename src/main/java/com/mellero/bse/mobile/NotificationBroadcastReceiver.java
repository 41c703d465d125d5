/*
 * Reacts to the dismissal of a notification posted by MyJobService. It lowers the saved badge
 * count by one and drops the dismissed entry, matched by reqId, from the '|'-separated list of
 * reqId^message entries in notification.crp.
 */
package com.mellero.bse.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.utility.Utilities;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private String content = null;
    private int tempCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(AppConstants.notification_cancelled)) {
                int notificationTestId = intent.getIntExtra(AppConstants.reqId, 0);
                int badgeCount = Utilities.getbadgecount(context);
                --badgeCount;
                Utilities.saveBadgeCount(context, badgeCount);
                String strNotificationTest = Utilities.readFileFromInternalStorage("notification.crp", context);
                if (!strNotificationTest.equalsIgnoreCase("")) {
                    String[] tempArr = strNotificationTest.split("\\|");
                    // A single entry is cleared whatever its id; with several, only those whose id
                    // differs from the dismissed one are kept.
                    if (tempArr.length > 1) {
                        for (int i = 0; i < tempArr.length; i++) {
                            String[] val = tempArr[i].split("\\^");
                            int id = Integer.parseInt(val[0]);
                            if (id != notificationTestId) {
                                // The first kept entry is trimmed and each later one is put in
                                // front, e.g. "5^a|7^b|9^c" with id 7 becomes "9^c|5^a".
                                if (tempCount == 0) {
                                    content = tempArr[i].trim();
                                    tempCount = 1;
                                } else {
                                    content = tempArr[i] + "|" + content;
                                }
                            }
                        }
                        Utilities.clearFileContent("notification.crp");
                        Utilities.filewrite("notification.crp", context, content);
                    } else {
                        Utilities.clearFileContent("notification.crp");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(App.TAG, "Error(NotificationBroadcastReceiver.onReceive):" + e.toString());
        }
    }
}
