/*
 * Upload callbacks: a start signal, then bytes written against the total.
 */
package com.garbelix.operations.migrate.service.network.http.request;

public interface HTTPRequestWriteListener {
    void onStart();

    void onProgress(long currentSize, long totalSize);
}
