/*
 * Client contract: turns requests into HTTPCall objects and holds a list of interceptors and a set
 * of client-wide headers.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.util.Map;

public interface HTTPClient {
    void addHTTPInterceptor(HTTPInterceptor httpInterceptor);

    void removeHTTPInterceptor(HTTPInterceptor httpInterceptor);

    HTTPCall request(HTTPRequest request);

    void setHeaders(Map<String, String> headers);
}
