/*
 * A snapshot of an HTTPResponseHeaders taken at construction and keyed by lower-case name, so
 * later parseHeaderFileds calls on the source don't show up here.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The same headers keyed by lower-case name; lookups lower-case the name they are given.
 */
public class HTTPResponseLowerCaseHeaders {

    private final Map<String, String> headers = new HashMap<>();

    public HTTPResponseLowerCaseHeaders(HTTPResponseHeaders responseHeaders) {
        if (responseHeaders != null) {
            for (Map.Entry<String, String> entry : responseHeaders.getHeaders().entrySet()) {
                // Locale.US avoids locale-specific case mappings such as the Turkish dotted and
                // dotless i, which would break lookups.
                headers.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
            }
        }
    }

    public String getHeaderWithLowerCaseKey(String name) {
        // A null name returns null instead of throwing.
        return name == null ? null : headers.get(name.toLowerCase(Locale.US));
    }
}
