/*
 * Base for HTTP services that hold one HTTP client and route interceptors to it. setHeadersBuilder
 * turns a header builder into an interceptor on that client, so the headers are added when each
 * request is intercepted rather than when a call method is made.
 */
package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPClient;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.HTTPInterceptor;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;

public abstract class BaseHTTPService implements HTTPService {

    /**
     * May be null; then addHTTPInterceptor registers nothing, and a headers builder set later has
     * no effect.
     */
    protected HTTPClient restAPIClient;

    public BaseHTTPService(HTTPClient restAPIClient) {
        this.restAPIClient = restAPIClient;
    }

    /**
     * The builder's headers are added to every later request of this service as it is sent.
     */
    public void setHeadersBuilder(final HTTPHeadersBuilder headersBuilder) {
        // A null builder leaves the client unchanged.
        if (headersBuilder == null) {
            return;
        }
        addHTTPInterceptor(new HTTPInterceptor() {
            @Override
            public void interceptRequest(HTTPRequest request) {
                // The builder is called again for each request, so per-request values such as
                // timestamps or URL-based signatures are computed freshly each time.
                request.getHeaders().addHeaders(headersBuilder.build(request));
            }

            @Override
            public void interceptResponse(HTTPRequest request, HTTPResponse response) {
            }

            @Override
            public void interceptException(HTTPRequest request, HTTPException exception) {
            }
        });
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        if (restAPIClient != null) {
            restAPIClient.addHTTPInterceptor(interceptor);
        }
    }
}
