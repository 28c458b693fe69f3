/*
 * Receives an update result plus whether it was served from a cache.
 */
package com.garbelix.operations.service;

public interface OnUpdateResultWithCacheCallback<T> {
    void onResult(T result, boolean isCache);
}
