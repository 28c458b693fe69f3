package com.garbelix.operations.migrate.service.network.http;

/**
 * Request errors; 900 to 902 mean the link could not be reached, so callers may try another
 * prefix.
 */
public enum HTTPExceptionCode {
    INVALID_REQUEST_URL(900),
    CREATE_REQUEST_FAIL(901),
    REQUEST_THROW_EXCEPTION_FAIL(902),
    /**
     * 903 and 904 lie outside 900 to 902, so they do not mark the link as unreachable.
     */
    REQUEST_METHOD_UNSUPPORT(903),
    REQUEST_THROW_RUNTIME_EXCEPTION_FAIL(904);

    private final int code;

    HTTPExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
