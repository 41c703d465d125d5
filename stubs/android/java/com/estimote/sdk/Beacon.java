// Stand-in for the Estimote SDK 0.x (a device's beacon scanner): one beacon in range.
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
