/*
 * Mutable holder filled in by whoever runs the request: the status code, the body and the headers.
 */
package com.garbelix.operations.migrate.service.network.http.response;

public class HTTPResponse {

    /**
     * Stays 0 until setCode is called, and 0 does not count as a success.
     */
    private int code;
    private HTTPResponseBody body;
    /**
     * Created with the response and never replaced; it is filled through its own setters.
     */
    private final HTTPResponseHeaders headers = new HTTPResponseHeaders();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Null when an error response came with no body.
     */
    public HTTPResponseBody getBody() {
        return body;
    }

    public void setBody(HTTPResponseBody body) {
        this.body = body;
    }

    public HTTPResponseHeaders getHeaders() {
        return headers;
    }

    /**
     * Any 2xx status.
     */
    public boolean isSuccess() {
        // For example, 204 is a success, while 304 and 404 are not.
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return "HTTPResponse{code=" + code + "}";
    }
}
