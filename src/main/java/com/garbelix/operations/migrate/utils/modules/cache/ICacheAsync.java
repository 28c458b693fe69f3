/*
 * Callback form of a string cache: read and write return at once and report an error object plus
 * the value or a success flag.
 */
package com.garbelix.operations.migrate.utils.modules.cache;

import com.garbelix.operations.migrate.error.GPCException;

public interface ICacheAsync {
    void read(String key, ReadCacheListener listener);

    void write(String key, String value, WriteCacheListener listener);

    interface ReadCacheListener {
        void onComplete(GPCException e, String value);
    }

    interface WriteCacheListener {
        void onComplete(GPCException e, boolean result);
    }
}
