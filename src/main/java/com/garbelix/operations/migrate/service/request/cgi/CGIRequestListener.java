/*
 * Receives a CGI request's result: any error, the parsed JSON and the raw response text.
 */
package com.garbelix.operations.migrate.service.request.cgi;

import com.garbelix.operations.migrate.error.GPCException;

import org.json.JSONObject;

public interface CGIRequestListener {
    void onCGIRequestFinished(GPCException e, JSONObject data, String rawResponse);
}
