package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.utils.factory.Factory;

/**
 * A single-link service on its own HTTP client; a null or empty base URL means every path is a
 * full URL.
 */
public class GenericSingleLinkImpl extends SingleLinkImpl {

    /**
     * Private, so every instance comes through create.
     */
    private GenericSingleLinkImpl(String baseURL) {
        super(baseURL, Factory.httpFactory().createHTTPClient());
    }

    /**
     * A null headers builder adds no interceptor.
     */
    public static GenericSingleLinkImpl create(String baseURL, HTTPHeadersBuilder headersBuilder) {
        GenericSingleLinkImpl service = new GenericSingleLinkImpl(baseURL);
        service.setHeadersBuilder(headersBuilder);
        return service;
    }
}
