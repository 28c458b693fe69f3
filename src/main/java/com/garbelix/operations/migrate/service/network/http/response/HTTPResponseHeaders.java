package com.garbelix.operations.migrate.service.network.http.response;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Response headers, first value per name; names match whatever their case, as HTTP defines.
 */
public class HTTPResponseHeaders {

    private Map<String, List<String>> originalHeaders;
    /**
     * Case-insensitive TreeMap, so get("content-type") finds "Content-Type".
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void setOriginalHeaders(Map<String, List<String>> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    public void parseHeaderFileds() {
        // Cleared first so a second parse reflects only the latest original headers.
        headers.clear();
        if (originalHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : originalHeaders.entrySet()) {
            // The status line comes with a null name.
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                // Only the first value of a repeated header is kept; e.g. of two Set-Cookie lines,
                // only the first survives.
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
    }

    public String get(String name) {
        return headers.get(name);
    }

    Map<String, String> getHeaders() {
        return headers;
    }
}
