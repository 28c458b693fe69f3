/*
 * Works like an update, but the callback also says whether the result came from a cache.
 */
package com.garbelix.operations.service;

public interface IMessageStateWithCacheManager<T> {
    void updateWithCache(String appID, String recordMeta, String ssoToken, OnUpdateResultWithCacheCallback<T> callback);
}
