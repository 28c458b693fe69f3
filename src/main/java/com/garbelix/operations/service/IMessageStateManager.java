/*
 * Updates state for an app and record meta, and returns a typed result through the callback.
 */
package com.garbelix.operations.service;

public interface IMessageStateManager<T> {
    void update(String appID, String recordMeta, String ssoToken, OnUpdateResultCallback<T> callback);
}
