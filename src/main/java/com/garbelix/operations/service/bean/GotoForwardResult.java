package com.garbelix.operations.service.bean;

import org.json.JSONObject;

/**
 * Where the customer-service button leads: the page type ("TSH", "LiveChat") and the mode.
 */
public class GotoForwardResult {

    private final String type;
    private final int mode;

    private GotoForwardResult(String type, int mode) {
        this.type = type;
        this.mode = mode;
    }

    /**
     * Null when the data is not a JSON object with a type.
     */
    public static GotoForwardResult create(String dataJson) {
        try {
            JSONObject json = new JSONObject(dataJson);
            // type is required, because getString throws without it. mode falls back to 0 when it
            // is missing or cannot be read as an int.
            return new GotoForwardResult(json.getString("type"), json.optInt("mode", 0));
        } catch (Exception e) {
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public int getMode() {
        return mode;
    }
}
