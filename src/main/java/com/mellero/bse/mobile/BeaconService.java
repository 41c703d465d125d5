/*
 * Runs as a sticky started service that ranges all beacons through the Estimote SDK. When a seen
 * beacon's proximity UUID is in a fixed list, it downloads market data from
 * AppConstants.beaconSensexUrl and posts it as a notification. onStartCommand builds the list and
 * a fresh BeaconManager, whose ranging callback passes each scan result to manageNotification.
 * Each match starts a DownloadHelper task, which trims the reply and hands it to
 * generateNotification. prevResp is shared across those calls, so an unchanged text is not posted
 * twice in a row.
 */
package com.mellero.bse.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.TextView;

import com.mellero.bse.mobile.data.AppConstants;
import com.mellero.bse.mobile.data.Fetch;
import com.mellero.bse.mobile.utility.Utilities;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : shows a Sensex notification when a known beacon is in range.
 */

public class BeaconService extends Service {
    /**
     * A region with null UUID, major and minor matches any beacon, so the filtering by UUID
     * happens in manageNotification.
     */
    private static final Region ALL_ESTIMOTE_BEACONS_REGION = new Region("rid", null, null, null);
    boolean isSend = false;
    private BeaconManager beaconManager;
    private TextView status;
    /**
     * Copied from AppConstants when the service object is constructed, so a later change to that
     * constant does not reach an existing service instance.
     */
    final String SENSEX_URL = AppConstants.beaconSensexUrl;
    List<String> beaconList;
    private String tempBeacon = "";
    String currResp ="";
    /**
     * Last text posted; generateNotification compares each new text against it to skip repeats.
     */
    String prevResp = "";

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service calls onStartCommand again, which rebuilds the list and the manager.
        return START_STICKY;
    }

    private void startService() {
        try {
            Log.d("Beacon", "startService");
            // Rebuilt on every start command; only these UUIDs trigger a download.
            beaconList = new ArrayList<String>();
            beaconList.add("e2c56db5-dffb-48d2-b060-d0f5a71096e0");
            beaconList.add("fda50693-a4e2-4fb1-afcf-c6eb07647825");
            // A repeated start command disconnects the earlier manager before replacing it, so two
            // managers do not range at the same time.
            if (beaconManager != null) {
                beaconManager.disconnect();
            }
            beaconManager = new BeaconManager(this);
            beaconManager.setRangingListener(new BeaconManager.RangingListener() {
                @Override
                public void onBeaconsDiscovered(Region region, final List<Beacon> beacons) {
                    manageNotification(beacons);
                }
            });

            beaconManager.setScanStatusListener(new BeaconManager.ScanStatusListener() {
                @Override
                public void onScanStart() {
                }

                @Override
                public void onScanStop() {
                }
            });
            startScanning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one DownloadHelper per matching beacon in each scan result, so two listed beacons
     * seen together start two downloads; tempBeacon keeps the UUID of the last match.
     */
    private void manageNotification(final List<Beacon> beacons) {
        try {
            for (int i = 0; i < beacons.size(); i++) {
                Log.d("Beacon", beacons.get(i).getProximityUUID().toString());
                if (beaconList.contains(beacons.get(i).getProximityUUID().toString())) {
                    if (!tempBeacon.equals(beacons.get(i).getProximityUUID().toString())) {
                        isSend = false;
                    }
                    tempBeacon = beacons.get(i).getProximityUUID().toString();
                    isSend = true;
                    new DownloadHelper().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startScanning() {
        try {
            // Ranging can begin only once the SDK service is ready, so startRanging is issued from
            // the connect callback rather than directly.
            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (beaconManager != null) {
            beaconManager.disconnect();
        }
    }

    private void generateNotification(String resp) {
        try {
            String[] beaconResp = resp.split("\\$");
            String[] beaconValues = beaconResp[2].split("\\@");
            currResp = beaconValues[0] + " " + beaconValues[1] + ", Change " + beaconValues[2] + ", Per Change " + beaconValues[3];
            Log.d(App.TAG,"generateNotification : "+currResp);
            // The current millisecond time, cast to int and made positive, gives a request code
            // that changes between calls, so each PendingIntent is distinct.
            int reqId = Math.abs((int) System.currentTimeMillis());
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Intent mIntent = new Intent(this, HomeActivity.class);
            PendingIntent pending = PendingIntent.getActivity(this, reqId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Posts only when the text differs from the last one posted. The notification id is
            // fixed at 0, so a new post replaces the previous notification.
            if(!currResp.equals(prevResp)){
                prevResp = currResp;
                NotificationCompat.Builder builder = new
                        NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_notification).setWhen(0).
                        setContentIntent(pending).setLargeIcon(image).setAutoCancel(true).setContentTitle("BSEIndia").setStyle(new NotificationCompat.BigTextStyle().
                                bigText(currResp)).setContentText(currResp);


                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                notificationManager.notify(0, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class DownloadHelper extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;
            try {
                Fetch f = new Fetch();
                Log.d(App.TAG, "SENSEX_URL : " + SENSEX_URL);
                data = f.getData(SENSEX_URL);
                Log.d(App.TAG, "BeaconService data  : " + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {


            try {
                if (data != null) {

                    final String currData;
                    final String specialChar = "<!";
                    int pos = data.indexOf(specialChar);
                    // Cuts the reply at the first '<!' to drop trailing markup. Because the test
                    // is pos > 0, a marker at index 0 keeps the whole string.
                    if (pos > 0) {
                        currData = data.substring(0, pos);
                    } else {
                        currData = data;
                    }

                    generateNotification(currData);
                } else {
                    // A null body, as returned when the fetch throws, posts nothing.
                    System.out.println("No Data Arrived");
                }

            } catch (Exception e) {
                Log.e(App.TAG, "Error(HelpActivity.DownloadHelper):" + Utilities.printErrorStack(e));

            }
        }
    }
}
