/*
 * A plain holder for a server time sync plus a meta config string. The server time now can be
 * estimated as serverTimestamp plus elapsedRealtime now minus underDeviceStandbyTime: a server
 * time of 1,000,000 at elapsed 5,000 gives about 1,003,000 at elapsed 8,000.
 */
package com.garbelix.operations.helper;

/**
 * A server time sync: the server's time (ms) at the device's elapsedRealtime underDeviceStandbyTime.
 */
public class GPCSyncConfigration {

    private long serverTimestamp;
    private long underDeviceStandbyTime;
    /**
     * Stored as given by setMetaConfig.
     */
    private String metaConfig;

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public long getUnderDeviceStandbyTime() {
        return underDeviceStandbyTime;
    }

    public void setUnderDeviceStandbyTime(long underDeviceStandbyTime) {
        this.underDeviceStandbyTime = underDeviceStandbyTime;
    }

    public void setMetaConfig(String metaConfig) {
        this.metaConfig = metaConfig;
    }
}
