package com.garbelix.operations.migrate.service.request.prefixe;

/**
 * requestError is the HTTP status or request error code; businessErrorCode 0 means success.
 */
public class ServiceCallError {
    public int requestError;
    public int businessErrorCode;
    public String message;

    public ServiceCallError(int requestError, int businessErrorCode, String message) {
        this.requestError = requestError;
        this.businessErrorCode = businessErrorCode;
        this.message = message;
    }

    /**
     * Only the business code counts: a non-zero requestError with businessErrorCode 0 reports no
     * error.
     */
    public boolean isOccurred() {
        return businessErrorCode != 0;
    }
}
