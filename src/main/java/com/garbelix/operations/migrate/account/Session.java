/*
 * Holds one login session's user id, access key, expiry time, bind state, third-party ids, extras
 * map and a cached web SSO token. Most accessors synchronize on the instance. The string setters
 * turn null into "", so those getters return "" rather than null once a setter has run.
 * isSessionExpired compares the stored UTC expiry with the current time. requestSSOTokenForWeb
 * returns the cached token while it is valid; otherwise it asks SessionServiceAGImpl for a new
 * one, caches it, and falls back to the old token if the request fails.
 */
package com.garbelix.operations.migrate.account;

import android.text.TextUtils;

import com.garbelix.operations.migrate.account.service.RequestSSOTokenListener;
import com.garbelix.operations.migrate.account.service.SessionServiceAGImpl;
import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.error.ErrorCodeMaps;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 会话数据结构
 */
@SuppressWarnings("WeakerAccess")
public class Session {

    public static final String TAG = "Session";

    private String userId;

    private String accessKey;
    private String timeToVerify;

    private String thirdPlatformAccessKey;
    private String thirdPlatformId;

    private boolean hasBind;

    /**
     * Stored by reference, not copied, and null until setExtra runs.
     */
    private Map<String, String> extras;

    /**
     * Cache for requestSSOTokenForWeb. A successful request replaces it, and a failed request
     * leaves it in place so it can serve as the fallback.
     */
    private SSOToken ssoToken;

    public Session() {
        Log.d(TAG, "Session " + this.hashCode() + " create");
    }


    public synchronized void dumpToLogCat() {
        Log.i(TAG, "Session Id: " + userId);
        // credentials are masked so they never reach the log
        Log.d(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? "" : "******"));
        Log.d(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        Log.d(TAG, "Session bind state: " + hasBind);
        Log.d(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        Log.d(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? "" : "******"));
    }


    public synchronized String getAccesskey() {
        return accessKey;
    }

    public synchronized Map<String, String> getExtra() {
        return extras;
    }

    public SSOToken getSsoToken() {
        return ssoToken;
    }

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    public synchronized String getThirdPlatformId() {
        return thirdPlatformId;
    }

    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    public boolean isSessionExpired() {
        try {
            String timeToVerifyUTC = getTimeToVerify();
            // An empty expiry means no deadline, so the session is never treated as expired. A
            // null value gets past this check, but the parse below throws and the catch returns
            // false.
            if (TextUtils.equals("", timeToVerifyUTC)) {
                return false;
            }
            Date now = new Date();
            // The string is UTC text from DeviceUtil.timestampToUTC, so it is parsed in UTC;
            // Locale.US keeps digit parsing independent of the device locale.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date deadline = utcFormat.parse(timeToVerifyUTC);
            // The deadline instant itself already counts as expired because the comparison is >=;
            // one millisecond before it, the method returns false.
            if (now.getTime() >= deadline.getTime()) {
                return true;
            }
        } catch (Exception e) {
            // Any parse failure, including text not in yyyy-MM-dd HH:mm:ss form, is logged and
            // treated as not expired.
            Log.e(TAG, "", e);
        }
        return false;
    }

    public synchronized void requestSSOTokenForWeb(final String accessToken, final RequestSSOTokenForWebListener listener) {
        // The cached token is reused only when it is present and isValid. An expired token falls
        // through to a network request but stays in the field for the failure fallback.
        if (ssoToken != null) {
            Log.d(TAG, "Web SSO Token memory cache exist.");
            if (ssoToken.isValid()) {
                Log.d(TAG, "cached Web SSO Token is valid. ExpiresAt:" + ssoToken.getExpiresAt());
                listener.onComplete(GPCException.noneException(), ssoToken.getSsoToken());
                return;
            }
        }

        // The request is sent with this session's stored accessKey. The accessToken argument is
        // only passed to the failure event below.
        new SessionServiceAGImpl().requestSSOToken(this.accessKey, new RequestSSOTokenListener() {
            @Override
            public void onFinished(GPCException e, SSOToken webToken) {
                // On failure with a non-empty cached token, the caller still gets success with
                // that older token, and the failure is reported only through the SDK event.
                // Without a cached token, the caller gets a null token and an error built from
                // REQUEST_SSO_TOKEN_MAP and code 115004.
                if (e.isOccurred()) {
                    // fall back to the previously cached token if there is one
                    if (ssoToken != null && !TextUtils.isEmpty(ssoToken.getSsoToken())) {
                        listener.onComplete(GPCException.noneException(), ssoToken.getSsoToken());
                        SDKEventHelper
                                .Companion
                                .logSSOTokenFailedEvent(e, accessToken);
                    } else {
                        listener.onComplete(GPCException.createException(e, ErrorCodeMaps.REQUEST_SSO_TOKEN_MAP, "115004"), null);
                    }
                    return;
                }
                // The new token is cached before the callback so the next call can reuse it while
                // it stays valid.
                ssoToken = webToken;
                listener.onComplete(GPCException.noneException(), ssoToken.getSsoToken());
            }
        });
    }

    public synchronized void setAccesskey(String accesskey) {
        // Normalizing null to "" keeps dumpToLogCat's masking and callers' emptiness checks
        // uniform.
        this.accessKey = accesskey == null ? "" : accesskey;
    }

    public synchronized void setExtra(Map<String, String> extras) {
        this.extras = extras;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public void setSsoToken(SSOToken ssoToken) {
        this.ssoToken = ssoToken;
    }

    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        this.thirdPlatformAccessKey = thirdPlatformAccessKey == null ? "" : thirdPlatformAccessKey;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {
        this.thirdPlatformId = thirdPlatformId == null ? "" : thirdPlatformId;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        this.timeToVerify = timeToVerify == null ? "" : timeToVerify;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /**
     * On success, e is GPCException.noneException() and ssoToken holds the token. On the
     * no-fallback failure path, ssoToken is null.
     */
    public interface RequestSSOTokenForWebListener {

        void onComplete(GPCException e, String ssoToken);

    }
}
