package com.garbelix.operations.migrate.service.network.http.request;

import com.garbelix.operations.migrate.utils.URLEncoder;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text body: either a form (k=v&... with url-encoded values) built from a map, or raw text whose
 * content type the caller sets.
 */
public class HTTPRequestStringBody extends HTTPRequestBody {

    private final byte[] content;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public HTTPRequestStringBody(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Keeps the raw, unencoded values for getParameters, which SignHeadersBuilder reads
            // for signing.
            parameters.putAll(params);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Only values are encoded; keys are written as given. E.g. {a: v1, b: v2} gives
                // "a=v1&b=v2" with v1 and v2 encoded.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue()));
            }
        }
        content = sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public HTTPRequestStringBody(String text) {
        // Null text gives an empty body of length 0.
        content = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The form fields this body was built from; empty for a raw text body.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public long length() {
        // Known in advance, because the bytes are built in the constructor.
        return content.length;
    }

    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
        os.write(content);
    }
}
