package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.HTTPCall;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.utils.factory.Factory;

import java.util.Map;

/**
 * A single-link service on its own HTTP client; a null or empty base URL means every path is a
 * full URL.
 */
public class GenericSingleLinkImpl extends SingleLinkImpl {

    private GenericSingleLinkImpl(String baseURL) {
        super(baseURL, Factory.httpFactory().createHTTPClient());
    }

    public static GenericSingleLinkImpl create(String baseURL, HTTPHeadersBuilder headersBuilder) {
        GenericSingleLinkImpl service = new GenericSingleLinkImpl(baseURL);
        service.setHeadersBuilder(headersBuilder);
        return service;
    }

    /**
     * Sends headers and a form body of the parameters, as post does, under another method such as
     * PUT or PATCH.
     */
    public HTTPCall send(String method, String path, Map<String, String> headers, Map<String, String> parameters,
                         HTTPRequestConfig requestConfig, HTTPServiceCallback httpCallback) {
        HTTPRequest httpRequest = new HTTPRequest.Builder()
                .url(baseUrl == null ? path : baseUrl + path)
                .method(method)
                .headers(headers)
                .body(new HTTPRequestStringBody(parameters))
                .requestConfig(requestConfig)
                .build();
        HTTPCall httpCall = restAPIClient.request(httpRequest);
        httpCall.enqueue(httpCallback);
        return httpCall;
    }
}
