package com.garbelix.operations.helper;

import org.json.JSONObject;

/**
 * A LinkOne payload, {"cmd": n, ...}.
 */
public class ServerMessagePayload {

    private final int cmd;

    private ServerMessagePayload(int cmd) {
        this.cmd = cmd;
    }

    /**
     * Null when the payload is not a JSON object with a numeric cmd.
     */
    public static ServerMessagePayload create(String payload) {
        // Any failure from parsing the text or from reading cmd yields null rather than an
        // exception.
        try {
            return new ServerMessagePayload(new JSONObject(payload).getInt("cmd"));
        } catch (Exception e) {
            return null;
        }
    }

    public int getCmd() {
        return cmd;
    }
}
