/*
 * Parses an upload-token JSON reply into a host, a token and an expiry time, and tells whether
 * that expiry is still ahead. create fills each field only when its key is present and not JSON
 * null, so missing keys leave host and token null and expireAt 0. isValid reads expireAt as Unix
 * seconds, so an instance with no expiry key is never valid.
 */
package com.garbelix.operations.service.bean;

import com.garbelix.operations.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenResult {
    private static final String TAG = "UploadTokenResult";
    private long expireAt;

    private String host;
    private String token;

    /**
     * Returns null, after logging, when the text is not a JSON object or a present value cannot be
     * read as the needed type, for example a non-numeric expiry.
     */
    public static UploadTokenResult create(String string) {
        UploadTokenResult result = null;
        try {
            JSONObject object = new JSONObject(string);
            result = new UploadTokenResult();

            if (!object.isNull("host")) {
                result.setHost(object.getString("host"));
            }

            if (!object.isNull("token")) {
                result.setToken(object.getString("token"));
            }

            if (!object.isNull("expires_at")) {
                result.setExpireAt(object.getLong("expires_at"));
            }

            // Read after "expires_at", so when a reply carries both keys, "expireTime" wins.
            if (!object.isNull("expireTime")) {
                result.setExpireAt(object.getLong("expireTime"));
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
        return result;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    /**
     * Example: expireAt 1700000100 against a clock of 1700000000500 ms gives 1700000000 s, so the
     * token is valid; at expireAt equal to the current second it is already invalid.
     */
    public boolean isValid() {
        if (expireAt > (System.currentTimeMillis() / 1000)) {
            return true;
        }
        return false;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
