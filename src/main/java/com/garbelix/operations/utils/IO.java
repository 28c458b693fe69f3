package com.garbelix.operations.utils;

import java.io.Closeable;

public class IO {

    /**
     * Closes if not null; a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any Exception is ignored, not only IOException.
            closeable.close();
        } catch (Exception ignore) {
        }
    }
}
