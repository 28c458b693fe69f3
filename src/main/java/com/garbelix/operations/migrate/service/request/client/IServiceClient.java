/*
 * Sends GET or POST requests by path with string parameters and an optional header delegate,
 * reporting through a ServiceClientResponseListener.
 */
package com.garbelix.operations.migrate.service.request.client;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

public interface IServiceClient {
    void get(String path, HashMap<String, String> params, HTTPRequestHeadersDelegate headsDelegate, ServiceClientResponseListener listener);

    void post(String path, HashMap<String, String> params, HTTPRequestHeadersDelegate headsDelegate, ServiceClientResponseListener listener);
}
