package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.util.Map;

/**
 * Gives the headers to add to one outgoing request, just before it is sent.
 */
public interface HTTPHeadersBuilder {
    /**
     * Called for each request as it is sent; the returned entries are added to its headers.
     */
    Map<String, String> build(HTTPRequest request);
}
