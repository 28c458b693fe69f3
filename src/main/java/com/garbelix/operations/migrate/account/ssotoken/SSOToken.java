/*
 * Holds one single sign-on token with its access key and its creation and expiry times, and
 * converts it to and from JSON. Three factories read three JSON shapes: a flat reply, a reply with
 * the token nested under sso_token, and the string that toPersistenceJson writes. Callers check
 * isValid before reusing a token, and it rejects a token five minutes before it expires.
 */
package com.garbelix.operations.migrate.account.ssotoken;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOToken {
    private static final String TAG = "SSOToken";
    public static final String KEY_WEB_SSO_TOKEN = "web_sso_token";
    public static final String KEY_CREATE_AT = "created_at";
    public static final String KEY_EXPIRES_AT = "expires_at";
    public static final String KEY_ACCESS_KEY = "access_key";

    private String accessKey;
    private String ssoToken;
    private long createAt;
    private long expiresAt;

    /**
     * Safety margin in milliseconds that isValid adds to the current time, so a token is refused
     * 300000 ms (five minutes) before its real expiry.
     */
    private static final long EXOIRES_OFFSET = 300000; // 5min

    public SSOToken(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * Keys that are absent or null are skipped, so their fields stay null or 0. When both
     * web_sso_token and sso_token are present, sso_token is read second and wins. A JSONException,
     * such as one from a non-numeric created_at, goes to the caller.
     */
    public static SSOToken createFormJson(String accessKey, JSONObject json) throws JSONException {
        try {
            SSOToken ssoToken = new SSOToken(accessKey);
            if (!json.isNull(KEY_WEB_SSO_TOKEN)) {
                ssoToken.setSsoToken(json.getString(KEY_WEB_SSO_TOKEN));
            }
            if (!json.isNull("sso_token")) {
                ssoToken.setSsoToken(json.getString("sso_token"));
            }
            if (!json.isNull(KEY_CREATE_AT)) {
                ssoToken.setCreateAt(json.getLong(KEY_CREATE_AT));
            }
            if (!json.isNull(KEY_EXPIRES_AT)) {
                ssoToken.setExpiresAt(json.getLong(KEY_EXPIRES_AT));
            }
            return ssoToken;
        } catch (JSONException e) {
            throw e;
        }
    }

    /**
     * Expects the token inside an object under sso_token, with its value under token. Without that
     * object the result holds only the access key. If sso_token is not an object or a field has
     * the wrong type, the error is logged and null is returned.
     */
    public static SSOToken createFormJsonForAccessKeyReponse(String accessKey, JSONObject json) {
        try {
            SSOToken ssoToken = new SSOToken(accessKey);
            if (!json.isNull("sso_token")) {
                JSONObject ssoTokenJson = json.getJSONObject("sso_token");
                if (!ssoTokenJson.isNull("token")) {
                    ssoToken.setSsoToken(ssoTokenJson.getString("token"));
                }
                if (!ssoTokenJson.isNull(KEY_CREATE_AT)) {
                    ssoToken.setCreateAt(ssoTokenJson.getLong(KEY_CREATE_AT));
                }
                if (!ssoTokenJson.isNull(KEY_EXPIRES_AT)) {
                    ssoToken.setExpiresAt(ssoTokenJson.getLong(KEY_EXPIRES_AT));
                }
            }
            return ssoToken;
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Reverses toPersistenceJson. Returns null for a null or empty string, which includes the
     * empty string toPersistenceJson returns on failure, and for JSON that cannot be parsed. A
     * missing access_key leaves the access key null.
     */
    public static SSOToken createFormPersistenceJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            String accessKey = null;
            if (!json.isNull(KEY_ACCESS_KEY)) {
                accessKey = json.getString(KEY_ACCESS_KEY);
            }
            SSOToken ssoToken = new SSOToken(accessKey);
            if (!json.isNull(KEY_WEB_SSO_TOKEN)) {
                ssoToken.setSsoToken(json.getString(KEY_WEB_SSO_TOKEN));
            }
            if (!json.isNull(KEY_CREATE_AT)) {
                ssoToken.setCreateAt(json.getLong(KEY_CREATE_AT));
            }
            if (!json.isNull(KEY_EXPIRES_AT)) {
                ssoToken.setExpiresAt(json.getLong(KEY_EXPIRES_AT));
            }
            return ssoToken;
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    /**
     * An empty token always fails. expiresAt is in seconds and is scaled to milliseconds. For
     * example, expiresAt 2000 becomes 2,000,000 ms, so the token passes only while the current
     * time is at or below 1,700,000 ms.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(ssoToken)) {
            Log.d(TAG, "SSO Token is null");
            return false;
        }
        // +5min
        if (System.currentTimeMillis() + EXOIRES_OFFSET > expiresAt * 1000) {
            Log.d(TAG, "SSO Token is overdued");
            return false;
        }
        return true;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    /**
     * Uses the same keys that createFormPersistenceJson reads back, and returns an empty string if
     * building the JSON fails.
     */
    public String toPersistenceJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_WEB_SSO_TOKEN, ssoToken);
            json.put(KEY_CREATE_AT, createAt);
            json.put(KEY_EXPIRES_AT, expiresAt);
            json.put(KEY_ACCESS_KEY, accessKey);
            return json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return "";
    }
}
