package com.garbelix.operations.migrate.utils.modules.cache;

/**
 * A string store keyed by name, answered on the caller's thread.
 */
public interface ICache {
    /**
     * Null when nothing is stored under the key.
     */
    String read(String key);

    void write(String key, String value);
}
