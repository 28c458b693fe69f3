/*
 * Wraps an open response stream together with its connection, so closing the body releases both.
 * getString reads the stream and closes it in one step. byteStream returns the raw stream, and the
 * caller must then call closeStream itself.
 */
package com.garbelix.operations.migrate.service.network.http.response;

import com.garbelix.operations.migrate.service.network.http.HTTPConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A live response stream; the connection stays open until closeStream.
 */
public class HTTPResponseStreamBody extends HTTPResponseBody {

    private final InputStream stream;
    private final HTTPConnection connection;

    public HTTPResponseStreamBody(InputStream stream, HTTPConnection connection) {
        this.stream = stream;
        this.connection = connection;
    }

    /**
     * Reads the rest of the stream as UTF-8 text and closes it.
     */
    @Override
    public String getString() {
        // Once getString returns, the stream is closed, so byteStream and another getString can no
        // longer read from it.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = stream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure yields null, not the text read so far, and the finally block still
            // closes the stream and connection.
            return null;
        } finally {
            try {
                closeStream();
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public InputStream byteStream() {
        return stream;
    }

    @Override
    public void closeStream() throws IOException {
        // The finally block disconnects even when closing the stream throws; that exception is
        // still passed on to the caller.
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
