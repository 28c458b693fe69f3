/*
 * Receives the outcome of an upload-token request: an error object and the token result.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.bean.UploadTokenResult;

public interface OnGetUploadTokenResultCallback {
    void onResult(GPCException e, UploadTokenResult tokenResult);
}
