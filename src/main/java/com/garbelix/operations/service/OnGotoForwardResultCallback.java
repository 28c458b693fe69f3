/*
 * Receives the customer-service forward answer as an error object and the parsed result.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.bean.GotoForwardResult;

public interface OnGotoForwardResultCallback {
    void onResult(GPCException exception, GotoForwardResult result);
}
