package com.garbelix.operations.service;

/**
 * Used by IMessageStateManager.update; T is that manager's result type.
 */
public interface OnUpdateResultCallback<T> {
    /**
     * Null means the update failed.
     */
    void onResult(T result);
}
