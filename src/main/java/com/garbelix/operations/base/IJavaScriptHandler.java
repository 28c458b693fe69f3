package com.garbelix.operations.base;

/**
 * An object exposed to page scripts under methodName().
 */
public interface IJavaScriptHandler {
    void handler();

    /**
     * Page scripts reach the object by this name.
     */
    String methodName();

    void stub();
}
