/*
 * Keeps one process-wide Configuration, the one from the latest setConfiguration call;
 * configuration() returns null until a configuration has been set.
 */
package com.garbelix.operations.migrate;

/**
 * Holds the Configuration of the current init.
 */
public class ConfigurationManager {

    private static final ConfigurationManager sInstance = new ConfigurationManager();

    /**
     * Volatile, so a configuration set on one thread is seen by reads on other threads.
     */
    private volatile Configuration configuration;

    public static ConfigurationManager sharedInstance() {
        return sInstance;
    }

    public Configuration configuration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
