/*
 * Parses a backend reply body into an error code and message plus the data part as JSON text.
 * Callers check isSuccess and then read getData, or turn a failure into a GPCException with
 * createException. The constructor throws JSONException only when the body is not a JSON object.
 */
package com.garbelix.operations.helper;

import com.garbelix.operations.migrate.error.GPCException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's reply envelope: {"error": {"code": 0, "message": ""}, "data": {...}}. Code 0 is
 * success; the data object is handed on as JSON text.
 */
public class GeneralResponse {

    private final Error error;
    private final String data;

    protected GeneralResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject errorJson = json.optJSONObject("error");
        // A missing "error" object counts as success with code 0, while an error object without a
        // code gets -1, so {"error":{}} is a failure.
        error = errorJson == null ? new Error(0, "") : new Error(errorJson.optInt("code", -1), errorJson.optString("message", ""));
        Object dataJson = json.opt("data");
        // Absent or JSON null data yields null; an object or array is kept as its JSON text, e.g.
        // {"data":{"a":1}} gives {"a":1}.
        data = dataJson == null || dataJson == JSONObject.NULL ? null : dataJson.toString();
    }

    public static GeneralResponse generator(String body) throws JSONException {
        return new GeneralResponse(body);
    }

    public boolean isSuccess() {
        // Success depends only on the code, so data may still be null on success.
        return error.getCode() == 0;
    }

    public String getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * The server's own error code, with its message as the situation.
     */
    public GPCException createException() {
        // The numeric code is turned into text for the exception.
        return GPCException.exception(String.valueOf(error.getCode()), error.getMessage());
    }

    public static class Error {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
