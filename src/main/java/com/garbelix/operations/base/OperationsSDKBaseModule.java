/*
 * Turns incoming push data, given as a JSON object or a string map, into a NotificationConfig and
 * routes it. Both entry points accept only data whose m_source is "1" and that carries the key
 * from payloadJsonKey. They copy the message text and title, take the icons and launch activity
 * from the caller's config or from zero or empty defaults, and let the subclass parse the payload.
 * They then hand off to the routing overload, which first posts to the event hub and then decides
 * between a status-bar notification and the in-game hook. isReady separately checks the shared
 * proxy for user and game ids.
 */
package com.garbelix.operations.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKBackgroundUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperationsSDKBaseModule implements OperationsSDKModule {
    private static final String TAG = "OperationsSDKBaseModule";
    /**
     * Set by setNotificationsEnabledInGame and read only on the foreground path where the event
     * hub did not take the message.
     */
    public boolean enableNotificationsInGame = false;
    public OnUpdateResultCallback<Integer> countCallback = null;



    @Override
    public boolean didReceiveRemoteNotifications(Application context, JSONObject data, OperationsSDKNotificationConfig notificationConfig) {
        if (data == null)
            return false;
        // isNull is true both for a missing key and for a JSON null, so either case rejects the
        // message.
        if (!data.isNull("m_source")) {
            String source = null;
            try {
                source = data.getString("m_source");
                if (!"1".equals(source)) {
                    LogUtils.d(TAG, "m_source = " + source + ", ignore.");
                    return false;
                }
            } catch (Exception e) {
                // A getString failure is only logged, so execution falls through to the
                // payload-key check.
                LogUtils.e(TAG, "", e);
            }
        } else {
            LogUtils.d(TAG, "not contain m_source, ignore.");
            return false;
        }
        // has is true even when the value is JSON null; such a message is still routed, only
        // without payload processing.
        if (data.has(payloadJsonKey())) {
            NotificationConfig config = new NotificationConfig();
            if (!data.isNull("msg")) {
                try {
                    config.setContent(data.getString("msg"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            if (!data.isNull("m_title")) {
                try {
                    config.setTitle(data.getString("m_title"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            // Without a caller config, both icons are 0 and the launch activity name is empty; how
            // these are used is up to the subclass.
            if (notificationConfig == null) {
                config.setSmallIcon(0);
                config.setLargeIcon(0);
                config.setLaunchActivityName("");
            } else {
                config.setSmallIcon(notificationConfig.getSmallIcon());
                config.setLargeIcon(notificationConfig.getLargeIcon());
                config.setLaunchActivityName(notificationConfig.getLaunchActivityName());
            }

            if (!data.isNull(payloadJsonKey())) {
                try {
                    // The payload arrives as a JSON string inside the message and is parsed again
                    // here. A parse failure, or an exception from processNotificationData, is
                    // logged and the message is still routed with only its title and content.
                    JSONObject payload = new JSONObject(data.getString(payloadJsonKey()));
                    LogUtils.d(TAG, "Remote message:" + payload.toString());
                    processNotificationData(config, payload);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            // Returns true once the payload key is present, whatever the routing step did with the
            // message.
            didReceiveRemoteNotifications(context, config);
            return true;
        }

        return false;
    }

    /**
     * Any exception from the foreground check counts as background, which sends the message to the
     * status bar.
     */
    public boolean isAppInForeground(Context context) {
        try {
            return SDKBackgroundUtil.isAppInForeground(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return false;
    }

    /**
     * getProxy never returns null, so this method decides on the ids alone. With no proxy
     * installed both ids are empty and the result is false.
     */
    public boolean isReady() {
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.d(TAG, "is not ready for proxy is null.");
            return false;
        }
        String userId = CompatProxyManager.sharedInstance().getProxy().getUserId();
        String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameId)) {
            LogUtils.d(TAG, "is not ready for userId and gameId is null.");
            return false;
        }
        LogUtils.d(TAG, "is ready.");
        return true;
    }

    /**
     * Only non-empty fields are added, so an empty config posts "{}". The event hub's result is
     * returned, and the router treats it as whether the message was taken.
     */
    public boolean notifyController(NotificationConfig config) {
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(config.getTitle())) {
                object.put("title", config.getTitle());
            }
            if (!TextUtils.isEmpty(config.getContent())) {
                object.put("content", config.getContent());
            }
            if (!TextUtils.isEmpty(config.getTicketId())) {
                object.put("question_id", config.getTicketId());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "notifyController", e);
        }
        return EventHub.Companion.postEvent("ACTION_TSH_NOTIFICATION", object.toString());
    }

    @Override
    public void setNotificationsEnabledInGame(boolean enabled) {
        LogUtils.d(TAG, "setNotificationsEnabledInGame:" + enabled);
        this.enableNotificationsInGame = enabled;
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application context, Map<String, String> data, OperationsSDKNotificationConfig notificationConfig) {
        LogUtils.d(TAG, "didReceiveRemoteNotifications");
        // Unlike the JSON overload, a key mapped to null passes the containsKey checks; an
        // m_source mapped to null then fails the "1" comparison.
        if (data == null)
            return false;
        if (data.containsKey("m_source")) {
            String source = data.get("m_source");
            if (!"1".equals(source)) {
                LogUtils.d(TAG, "m_source = " + source + ", ignore.");
                return false;
            }
        } else {
            LogUtils.d(TAG, "not contain m_source, ignore.");
            return false;
        }
        if (data.containsKey(payloadJsonKey())) {
            NotificationConfig config = new NotificationConfig();
            // A missing msg or m_title gives a null content or title, which notifyController then
            // skips through TextUtils.isEmpty.
            config.setContent(data.get("msg"));
            config.setTitle(data.get("m_title"));

            if (notificationConfig == null) {
                config.setSmallIcon(0);
                config.setLargeIcon(0);
                config.setLaunchActivityName("");
            } else {
                config.setSmallIcon(notificationConfig.getSmallIcon());
                config.setLargeIcon(notificationConfig.getLargeIcon());
                config.setLaunchActivityName(notificationConfig.getLaunchActivityName());
            }
            String payloadJsonString = data.get(payloadJsonKey());
            // A null or empty payload string skips subclass processing, but the message is still
            // routed.
            if (!TextUtils.isEmpty(payloadJsonString)) {
                try {
                    JSONObject payload = new JSONObject(payloadJsonString);
                    LogUtils.d(TAG, "Remote message:" + payload.toString());
                    processNotificationData(config, payload);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            didReceiveRemoteNotifications(context, config);
            return true;
        }
        return false;
    }



    public void didReceiveRemoteNotifications(Application context, NotificationConfig config) {
        // 1. send msg to controller
        // 2. if app is active and controller did not take it, handle it in game
        // 3. if app is background, notification in status bar.
        boolean result = notifyController(config);
        LogUtils.d(TAG, "notifyControllerResult:" + result);
        // In the background the status-bar notification is always shown, whatever the hub
        // returned. In the foreground, once the hub has taken the message, nothing more happens.
        if (!isAppInForeground(context)) {
            notification(context, config);
        } else if (!result) {
            // Example: in the foreground with the hub returning false, a true flag gives a
            // status-bar notification and then the in-game hook; a false flag gives only the hook.
            if (enableNotificationsInGame) {
                notification(context, config);
            }
            try {
                handleNotificationInGame(context, config);
            } catch (Exception e) {
                LogUtils.e(TAG, "handleNotificationInGame", e);
            }
        }
    }

    /**
     * Empty by default; subclasses override it to show the message inside the app, and the caller
     * logs any exception they throw.
     */
    public void handleNotificationInGame(Application context, NotificationConfig config) {

    }

    public abstract IMessageStateManager messageStateManager(Context context);

    /**
     * Fills the config from the parsed payload; both entry points catch and log a thrown
     * JSONException.
     */
    public abstract void processNotificationData(NotificationConfig config, JSONObject payload) throws JSONException;


    public abstract void notification(Application context, NotificationConfig config);

    /**
     * Key under which incoming data carries the payload JSON; whether it is present decides if a
     * message is handled at all.
     */
    public abstract String payloadJsonKey();

}
