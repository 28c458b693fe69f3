/*
 * Collects a request's parameters and passes them, with the URL path, to the subclass's
 * buildHeaders, whose map is returned as the headers. Query pairs are URL-decoded and added first,
 * then the form fields of a string body, so a form field replaces a query parameter of the same
 * name.
 */
package com.garbelix.operations.migrate.service.request;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.operations.migrate.service.request.api.HTTPHeadersBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands each request's URL path and its parameters (query and form fields) to buildHeaders.
 */
public abstract class SignHeadersBuilder implements HTTPHeadersBuilder {

    public abstract Map<String, String> buildHeaders(String path, Map<String, String> params);

    @Override
    public Map<String, String> build(HTTPRequest request) {
        Map<String, String> params = new HashMap<>();
        String query = request.getUrl().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                // Pairs without '=' or with an empty name (i == 0) are skipped; for example,
                // "a=1&b&=2" gives only a=1. A repeated name keeps its last value.
                int i = pair.indexOf('=');
                if (i > 0) {
                    params.put(pair.substring(0, i), decode(pair.substring(i + 1)));
                }
            }
        }
        if (request.getBody() instanceof HTTPRequestStringBody) {
            params.putAll(((HTTPRequestStringBody) request.getBody()).getParameters());
        }
        return buildHeaders(request.getUrl().getPath(), params);
    }

    private static String decode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-value fallback is
            // not expected to run.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
