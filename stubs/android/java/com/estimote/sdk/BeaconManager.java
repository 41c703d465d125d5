// Stand-in for the Estimote SDK 0.x (a device's beacon scanner). There is no radio here: the host
// places beacons in IN_RANGE, and ranging reports those in the region on the main thread.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {
    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ScanStatusListener {
        void onScanStart();

        void onScanStop();
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    /** The beacons in range of this device. */
    public static final List<Beacon> IN_RANGE = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RangingListener rangingListener;
    private ScanStatusListener scanStatusListener;
    private boolean connected;

    /**
     * The context is ignored here, while the real manager uses it to bind to the SDK's scanning
     * service.
     */
    public BeaconManager(Context context) {
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setScanStatusListener(ScanStatusListener listener) {
        scanStatusListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        connected = true;
        handler.post(callback::onServiceReady);
    }

    public void startRanging(final Region region) {
        if (!connected) {
            return;
        }
        if (scanStatusListener != null) {
            scanStatusListener.onScanStart();
        }
        // Reports once for each call, whereas the real SDK keeps reporting on every scan cycle
        // until ranging stops.
        handler.post(() -> {
            List<Beacon> found = new ArrayList<>();
            for (Beacon beacon : IN_RANGE) {
                if (region.contains(beacon)) {
                    found.add(beacon);
                }
            }
            if (connected && rangingListener != null) {
                rangingListener.onBeaconsDiscovered(region, found);
            }
        });
    }

    public void disconnect() {
        connected = false;
        if (scanStatusListener != null) {
            scanStatusListener.onScanStop();
        }
    }
}
