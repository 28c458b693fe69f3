/*
 * Base for response bodies: content type and length, plus reading the data as text or as a stream,
 * and closeStream to release what the body holds open.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import java.io.IOException;
import java.io.InputStream;

public abstract class HTTPResponseBody {

    private String contentType;
    /**
     * -1 means the length is unknown; it stays -1 until setContentLength is called.
     */
    private long contentLength = -1;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public abstract String getString();

    public abstract InputStream byteStream();

    public abstract void closeStream() throws IOException;
}
