/*
 * Keeps the single current Session for the process and relays session-expiry notifications.
 * onPreInit subscribes to the service-level expiry notification and reposts it as a session-level
 * one carrying the current session; onDestroy drops the session and unsubscribes. quickCreate
 * builds a session from login data and either installs it as the current one or copies its fields
 * into the existing one, then reports the user id change through ModulesManager.onIGXIdChange.
 * invalidateCurrentSession only announces invalidation and leaves the session in place.
 */
package com.garbelix.operations.migrate.account;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.utils.DeviceUtil;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

/**
 * 会话管理者
 */

public class SessionManager implements Module {

    private static final String TAG = "SessionManager";

    /**
     * Static, so it is shared by every SessionManager. quickCreate updates this object in place,
     * so callers holding an earlier reference see the new field values.
     */
    private static Session currentSession;
    private static SessionManager sInstance;

    public static SessionManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * Kept so that a repeated onPreInit and onDestroy can remove the same observer they
     * registered. It is null before the first onPreInit.
     */
    private NotificationCenter.Observer observer = null;

    private void notifySessionExpired() {
        NotificationCenter notificationCenter = ModulesManager.notificationCenter();
        // The notification carries whatever session is current at posting time, which is null
        // after onDestroy or an id change has dropped it.
        notificationCenter.postNotification(new Notification("session_has_been_expired", currentSession));
    }

    public Session currentSession() {
        return currentSession;
    }

    /**
     * Does not clear currentSession. It only posts "session_has_been_invalid" and returns the same
     * object, leaving the reaction to observers.
     */
    public Session invalidateCurrentSession() {
        Log.d(TAG, "invalidateCurrentSession");
        ModulesManager.notificationCenter().postNotification(new Notification("session_has_been_invalid"));
        return currentSession;
    }

    @Override
    public void onAsyncInit() {
        // Only logs; this method sets no state.
        Log.d(TAG, "从缓存中恢复 Session 数据");
    }

    @Override
    public void onDestroy() {
        currentSession = null;
        ModulesManager.notificationCenter().removeObserver("service_session_has_been_expired", observer);
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {
        // Drops the session only when the user id actually changes and the session belongs to the
        // old id; throws if oldIGXId is null or the session user id is null.
        if (currentSession != null && !oldIGXId.equals(newIGXId) && currentSession.getUserId().equals(oldIGXId)) {
            currentSession = null;
            Log.d(TAG, "onIGXIdChange");
        }
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onPreInit(Context context, Configuration conf) {
        // Bridges the service-level expiry notification to the session-level one; a second
        // onPreInit replaces the observer of the first.
        ModulesManager.notificationCenter().removeObserver("service_session_has_been_expired", observer);
        observer = new NotificationCenter.Observer() {
            @Override
            public void onNotification(Notification notification) {
                Log.d(TAG, "notifySessionExpired");
                notifySessionExpired();
            }
        };
        ModulesManager.notificationCenter().addObserver("service_session_has_been_expired", observer);
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    /**
     * 快速创建一个有效的会话，如果当前会话已经存在，则快速刷新当前会话数据
     *
     * @param loginTypeName       登录类型
     * @param userId              用户 Id
     * @param accesskey           会话凭证-- token
     * @param hasBind             是否绑定
     * @param timeToVerify        失效时间
     * @param thirdPlatformAccess 第三方平台会话凭证
     * @param thirdPlatformId     第三方平台用户 Id
     * @return 会话数据
     */
    @Deprecated
    public Session quickCreate(String loginTypeName,
                               String userId,
                               String accesskey,
                               boolean hasBind,
                               String timeToVerify,
                               String thirdPlatformAccess,
                               String thirdPlatformId
    ) {
        // Delegates with a null SSO token. When a session already exists, this also clears its
        // cached web token, so the next requestSSOTokenForWeb goes to the network.
        return quickCreate(loginTypeName, userId, accesskey, hasBind, timeToVerify, thirdPlatformAccess, thirdPlatformId, null);
    }

    /**
     * 快速创建一个有效的会话，如果当前会话已经存在，则快速刷新当前会话数据
     *
     * @param loginTypeName       登录类型
     * @param userId              用户 Id
     * @param accesskey           会话凭证-- token
     * @param hasBind             是否绑定
     * @param timeToVerify        失效时间
     * @param thirdPlatformAccess 第三方平台会话凭证
     * @param thirdPlatformId     第三方平台用户 Id
     * @param ssoToken            WebToken 对象
     * @return 会话数据
     */
    public Session quickCreate(String loginTypeName,
                               String userId,
                               String accesskey,
                               boolean hasBind,
                               String timeToVerify,
                               String thirdPlatformAccess,
                               String thirdPlatformId,
                               SSOToken ssoToken
    ) {
        // A temporary Session is built first so its setters turn null arguments into "" before the
        // values are logged or copied into the current session.
        Session session = new Session();
        session.setUserId(userId);
        session.setHasBind(hasBind);
        session.setThirdPlatformAccessKey(thirdPlatformAccess);
        session.setThirdPlatformId(thirdPlatformId);
        session.setAccesskey(accesskey);
        // timeToVerify must not be null, because equals is called on it. An empty string is kept
        // as-is and means the session never expires. Any other value is converted to the UTC text
        // that isSessionExpired parses.
        if(!timeToVerify.equals("")) {
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        }
        session.setTimeToVerify(timeToVerify);
        session.setSsoToken(ssoToken);

        // credentials are masked so they never reach the log
        Log.d(TAG, "quickCreate => loginType: " + loginTypeName +
                "|IGXId: " + userId +
                "|accesskey: " + (TextUtils.isEmpty(accesskey) ? "" : "******") +
                "|hasBind: " + hasBind +
                "|timeToVerify(UTC):" + timeToVerify +
                "|thirdPlatformAccessKey:" + (TextUtils.isEmpty(session.getThirdPlatformAccessKey()) ? "" : "******") +
                "|thirdPlatformId:" + session.getThirdPlatformId() +
                ""
        );

        // On first login the new object becomes current and no id-change callback fires.
        if (currentSession == null) {
            Log.w(TAG, "quickCreate currentSession is null!!");
            currentSession = session;
        } else {
            // Read before the overwrite so the change callback gets both the old and the new id.
            String oldIGXId = currentSession.getUserId();
            Log.d(TAG, "quickCreate update currentSession data");
            currentSession.setUserId(session.getUserId());
            currentSession.setAccesskey(session.getAccesskey());
            currentSession.setTimeToVerify(session.getTimeToVerify());
            currentSession.setHasBind(session.isHasBind());
            currentSession.setThirdPlatformId(session.getThirdPlatformId());
            currentSession.setThirdPlatformAccessKey(session.getThirdPlatformAccessKey());
            // The temporary session never had setExtra called, so this sets extras to null and
            // drops any extras the current session had.
            currentSession.setExtra(session.getExtra());
            currentSession.setSsoToken(session.getSsoToken());
            // Fires on every update, even when the user id is unchanged. If it reaches this
            // class's onIGXIdChange, equal ids are ignored there. When the ids differ,
            // currentSession already holds the new id, so the old-id check fails and the session
            // is kept.
            ModulesManager.onIGXIdChange(oldIGXId, userId);
        }
        return currentSession;
    }
}
