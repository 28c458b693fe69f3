/*
 * Parses a reply body into the shared reply envelope; generator is the only way to build one, and
 * it passes on any JSONException from parsing.
 */
package com.garbelix.operations.migrate.bean;

import org.json.JSONException;

/**
 * The same reply envelope as com.garbelix.operations.helper.GeneralResponse.
 */
public class GeneralResponse extends com.garbelix.operations.helper.GeneralResponse {

    private GeneralResponse(String body) throws JSONException {
        super(body);
    }

    public static GeneralResponse generator(String body) throws JSONException {
        return new GeneralResponse(body);
    }
}
