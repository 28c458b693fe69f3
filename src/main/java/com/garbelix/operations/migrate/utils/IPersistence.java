/*
 * Key-value string storage: read, write and remove by key.
 */
package com.garbelix.operations.migrate.utils;

public interface IPersistence {
    String readString(String key);

    void writeString(String key, String value);

    void remove(String key);
}
