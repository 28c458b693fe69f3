/*
 * Immutable event data: the loaded primary app config, the server time that came with it and the
 * request duration. Each field is set once, by the constructor.
 */
package com.garbelix.operations.migrate.notification.bean;

/**
 * Payload of "primary_app_config_notification": the loaded app config, the server time it
 * carried (seconds) and how long its request took (ms).
 */
public class LoadedPrimaryAppConfigEvent {

    private final PrimaryAppConfig primaryAppConfig;
    private final ServerTime time;
    private final long requestTime;

    public LoadedPrimaryAppConfigEvent(PrimaryAppConfig primaryAppConfig, ServerTime time, long requestTime) {
        this.primaryAppConfig = primaryAppConfig;
        this.time = time;
        this.requestTime = requestTime;
    }

    public PrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    public ServerTime getTime() {
        return time;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * Holds only the localConfig flag given at construction.
     */
    public static class PrimaryAppConfig {
        private final boolean localConfig;

        public PrimaryAppConfig(boolean localConfig) {
            this.localConfig = localConfig;
        }

        public boolean isLocalConfig() {
            return localConfig;
        }
    }

    public static class ServerTime {
        /**
         * The timestamp is a boxed Long, so it may be null; callers must check before unboxing it.
         */
        private final Long timestamp;

        public ServerTime(Long timestamp) {
            this.timestamp = timestamp;
        }

        public Long getTimestamp() {
            return timestamp;
        }
    }
}
