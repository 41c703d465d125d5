// Stand-in for the Estimote SDK 0.x (a device's beacon scanner): a ranging region; null parts match any beacon.
package com.estimote.sdk;

import java.util.UUID;

public class Region {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
