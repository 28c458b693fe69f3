package com.garbelix.operations.migrate.service.network.http.request;

import java.util.Map;

/**
 * Asked for extra headers each time a request is sent; may return null.
 */
public interface HTTPRequestHeadersDelegate {
    Map<String, String> getHeaders();
}
