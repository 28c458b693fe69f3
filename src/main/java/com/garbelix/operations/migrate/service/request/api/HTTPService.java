/*
 * Contract for services that issue GET, HEAD and POST calls by path and report through an
 * HTTPServiceCallback, returning an HTTPCall handle. The overloads build up from plain maps by
 * adding a body flag, a header delegate, a request config, a raw body, URL parameters and finally
 * a write listener. Interceptors added through the service apply to the requests it sends.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;

import java.util.Map;

public interface HTTPService {

    HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, HTTPServiceCallback httpCallback);

    HTTPCall head(String path, Map<String, String> query, Map<String, String> headers, HTTPServiceCallback httpCallback);

    /**
     * Argument order differs by method: get and head take query before headers, while post takes
     * headers first. Swapping the two maps compiles without error.
     */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> query, HTTPServiceCallback httpCallback);

    HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, boolean withBody, HTTPServiceCallback httpCallback);

    /**
     * In this overload the second map is named parameters. The body overloads below pass the
     * content as an HTTPRequestBody instead.
     */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback);

    HTTPCall get(String path, Map<String, String> query, Map<String, String> headers, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback);

    HTTPCall post(String path, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback);

    HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback);

    /**
     * This is the widest post overload: both URL parameters and a body, plus a write listener
     * alongside the callback.
     */
    HTTPCall post(String path, Map<String, String> headers, Map<String, String> urlParams, HTTPRequestBody body, HTTPRequestHeadersDelegate headersDelegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback);

    void addHTTPInterceptor(HTTPInterceptor interceptor);
}
