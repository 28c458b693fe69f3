/*
 * Three outcomes: success with JSON, a business error with code and JSON, or failure with a code.
 */
package com.garbelix.operations.migrate.service.request.client;

import org.json.JSONObject;

public interface ServiceClientResponseListener {
    void onSuccess(JSONObject response);

    void onBusinessError(int code, JSONObject response);

    void onFail(int code);
}
