/*
 * Strips the base URL's path from each request path, then gets the common headers for the
 * remaining relative path from the wrapped builder.
 */
package com.garbelix.operations.migrate.service.request.client;

import com.garbelix.operations.migrate.service.request.SignHeadersBuilder;
import com.garbelix.operations.migrate.service.request.prefixe.IServiceCallCommonHeadsBuilder;

import java.util.Map;

/**
 * Signs each request with the common heads, using its path relative to the base URL.
 */
public class ServiceClientHeadersBuilder extends SignHeadersBuilder {

    private final String basePath;
    private final IServiceCallCommonHeadsBuilder commonHeadsBuilder;

    public ServiceClientHeadersBuilder(String baseURL, IServiceCallCommonHeadsBuilder commonHeadsBuilder) {
        // A null or unparsable base URL is caught and leaves the base path empty, so every path
        // passes through unchanged.
        String path = "";
        try {
            path = new java.net.URL(baseURL).getPath();
        } catch (Exception ignore) {
        }
        this.basePath = path;
        this.commonHeadsBuilder = commonHeadsBuilder;
    }

    @Override
    public Map<String, String> buildHeaders(String path, Map<String, String> params) {
        // Example: a base path of /api/v1 turns /api/v1/user into /user. A null path, or one
        // without that prefix, is passed on as it is.
        String relative = path != null && path.startsWith(basePath) ? path.substring(basePath.length()) : path;
        return commonHeadsBuilder.build(relative, params);
    }
}
