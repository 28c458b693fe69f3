/*
 * Builds request objects that all reuse one connection client, made from the HTTP factory when
 * this object is created.
 */
package com.garbelix.operations.service.net;

import com.garbelix.operations.migrate.utils.factory.Factory;

/**
 * Makes requests that share one connection client.
 */
public class HTTPClient {

    private final com.garbelix.operations.migrate.service.network.http.HTTPClient client = Factory.httpFactory().createHTTPClient();

    public HTTPRequest createHttpRequest() {
        return new HTTPRequest(client);
    }
}
