/*
 * Request body that copies an InputStream to the output in 8 KB chunks until the end of the
 * stream.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into the request; its length is not known in advance.
 */
public class HTTPRequestStreamBody extends HTTPRequestBody {

    private final InputStream stream;

    public HTTPRequestStreamBody(InputStream stream) {
        this.stream = stream;
    }

    /**
     * -1 because the size of the stream is unknown until it has been read to the end.
     */
    @Override
    public long length() {
        return -1;
    }

    /**
     * Consumes the stream and does not close it; a second call only writes what is left.
     */
    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
        byte[] buffer = new byte[8 * 1024];
        int len;
        while ((len = stream.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
}
