/*
 * In-memory body filled by setBodyBytes and then parseString; getString returns null until
 * parseString has run.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A body read whole into memory and decoded as UTF-8.
 */
public class HTTPResponseStringBody extends HTTPResponseBody {

    private byte[] bodyBytes;
    private String string;

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public void parseString() {
        string = bodyBytes == null ? null : new String(bodyBytes, StandardCharsets.UTF_8);
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public InputStream byteStream() {
        // Returns a new stream on each call, so the body can be read any number of times; null
        // bytes read as empty.
        return new ByteArrayInputStream(bodyBytes == null ? new byte[0] : bodyBytes);
    }

    @Override
    public void closeStream() {
    }
}
