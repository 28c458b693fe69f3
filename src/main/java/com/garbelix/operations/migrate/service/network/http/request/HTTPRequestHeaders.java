/*
 * Header set that keeps the order in which names were first added.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One value per header name; adding a name again replaces its value.
 */
public class HTTPRequestHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public HTTPRequestHeaders() {
    }

    /**
     * Copies the other instance's entries, so later changes to one don't affect the other; a null
     * source gives an empty set.
     */
    public HTTPRequestHeaders(HTTPRequestHeaders other) {
        if (other != null) {
            headers.putAll(other.headers);
        }
    }

    /**
     * Returns the live map, so changes made through it change this object.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Replaces every header; a null map leaves the set empty.
     */
    public void setHeaders(Map<String, String> newHeaders) {
        headers.clear();
        addHeaders(newHeaders);
    }

    public void addHeaders(Map<String, String> newHeaders) {
        if (newHeaders != null) {
            headers.putAll(newHeaders);
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
