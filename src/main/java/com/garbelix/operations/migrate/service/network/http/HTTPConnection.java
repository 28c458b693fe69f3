/*
 * Describes the connection steps HTTPClientImpl drives for one request. The order is
 * openConnection; then timeouts, flags and headers; then one method call (list for GET, head for
 * HEAD, create for POST, update for PUT, patch for PATCH). After that come the response code,
 * header fields, content type and the input or error stream, and finally disconnect.
 */
package com.garbelix.operations.migrate.service.network.http;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HTTPConnection {
    void openConnection(HTTPRequest request) throws IOException;

    void list(HTTPRequest request) throws IOException;

    void head(HTTPRequest request) throws IOException;

    void create(HTTPRequest request) throws IOException;

    void update(HTTPRequest request) throws IOException;

    void patch(HTTPRequest request) throws IOException;

    void setConnectTimeout(int connectTimeout);

    void setReadTimeout(int readTimeout);

    void setUseCaches(boolean useCaches);

    void setDoOutput(boolean doOutput);

    void setDoInput(boolean doInput);

    boolean isConnected();

    void headers(Map<String, String> headers);

    int getResponseCode() throws IOException;

    Map<String, List<String>> getHeaderFields();

    /**
     * HTTPClientImpl calls contains and startsWith on this value, so an implementation must return
     * non-null.
     */
    String getContentType();

    InputStream getInputStream() throws IOException;

    InputStream getErrorStream() throws IOException;

    void disconnect();
}
