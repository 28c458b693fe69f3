/*
 * Stores string values as files named by their key under one directory. The blocking read and
 * write are synchronized on the instance. The callback versions queue those same calls on the
 * network executor, so both paths are serialized on this object.
 */
package com.garbelix.operations.migrate.utils.modules.cache;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.network.NetworkExcutor;
import com.garbelix.operations.migrate.utils.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * One file per key in a directory. The asynchronous calls run on the network pool and answer
 * there.
 */
public class FileCache implements ICache, ICacheAsync {

    /**
     * Fixed at construction. If the directory does not exist yet, the first write creates it.
     */
    private final String directory;

    public FileCache(String directory) {
        this.directory = directory;
    }

    @Override
    public synchronized String read(String key) {
        // Passes on whatever FileHelper returns for this key's file.
        return FileHelper.readStringFromFile(new File(directory, key).getPath());
    }

    @Override
    public synchronized void write(String key, String value) {
        try {
            // Creating the directory on every write lets the first write succeed. An IOException
            // is only logged, and the caller is never told.
            FileHelper.createDir(directory);
            FileHelper.writeStringToFile(new File(directory, key).getPath(), value);
        } catch (IOException e) {
            com.garbelix.operations.migrate.utils.Log.e("FileCache", "", e);
        }
    }

    @Override
    public void read(final String key, final ReadCacheListener listener) {
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // Always reports no error, even when nothing is stored, in which case the value
                // comes from a read that found nothing.
                listener.onComplete(GPCException.noneException(), read(key));
            }
        });
    }

    @Override
    public void write(final String key, final String value, final WriteCacheListener listener) {
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // The listener gets true even when the blocking write logged an IOException,
                // because that write swallows it.
                write(key, value);
                if (listener != null) {
                    listener.onComplete(GPCException.noneException(), true);
                }
            }
        });
    }
}
