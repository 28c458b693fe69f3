/*
 * Writes a multipart body from parts collected by Build, each with its own header lines, in the
 * order they were appended. Each part writes its own bytes through its readBytes, so a part can be
 * any HTTPRequestBody, a stream included. The boundary is the builder's default unless boundary()
 * was called.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data: each part is written as "--boundary", its header lines, a blank line and
 * its bytes, then the closing "--boundary--". The write listener is handed to every part.
 */
public class HTTPRequestMultipartBody extends HTTPRequestBody {

    private static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.UTF_8);
    private static final byte[] DASHES = "--".getBytes(StandardCharsets.UTF_8);

    private final List<HTTPRequestBody> parts;
    private final List<List<String>> partHeaders;
    private final byte[] boundary;

    /**
     * Keeps Build's lists by reference, so parts appended to the builder after build() also end up
     * in this body.
     */
    private HTTPRequestMultipartBody(Build build) {
        this.parts = build.parts;
        this.partHeaders = build.partHeaders;
        this.boundary = build.boundary;
    }

    /**
     * Returns -1 even when every part has a known length.
     */
    @Override
    public long length() {
        // Not known in advance: stream parts have no length.
        return -1;
    }

    /**
     * With boundary B and one part with header line "Content-Disposition: form-data; name=\"a\""
     * and content "x", the output is "--B\r\nContent-Disposition: form-data;
     * name=\"a\"\r\n\r\nx\r\n--B--\r\n"; with no parts only "--B--\r\n" is written.
     */
    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
        for (int i = 0; i < parts.size(); i++) {
            os.write(DASHES);
            os.write(boundary);
            os.write(CRLF);
            for (String line : partHeaders.get(i)) {
                os.write(line.getBytes(StandardCharsets.UTF_8));
                os.write(CRLF);
            }
            // The blank line ends the part's headers; without it the part's first bytes would be
            // read as a header.
            os.write(CRLF);
            parts.get(i).readBytes(os, writeListener);
            // This CRLF belongs to the next delimiter, not to the part's content.
            os.write(CRLF);
        }
        os.write(DASHES);
        os.write(boundary);
        os.write(DASHES);
        os.write(CRLF);
    }

    public static class Build {
        private final List<HTTPRequestBody> parts = new ArrayList<>();
        private final List<List<String>> partHeaders = new ArrayList<>();
        private byte[] boundary = "----OPSMultipartBoundary".getBytes(StandardCharsets.UTF_8);

        /**
         * Parts and header lists are appended together, so index i in one matches index i in the
         * other; a null header list becomes an empty one.
         */
        public Build appendBody(HTTPRequestBody part, List<String> headerLines) {
            parts.add(part);
            partHeaders.add(headerLines == null ? new ArrayList<String>() : headerLines);
            return this;
        }

        /**
         * The boundary must not occur inside any part's bytes, or the receiver will split the body
         * at that point.
         */
        public Build boundary(byte[] boundary) {
            this.boundary = boundary;
            return this;
        }

        public HTTPRequestMultipartBody build() {
            return new HTTPRequestMultipartBody(this);
        }
    }
}
