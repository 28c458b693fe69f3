/*
 * Callbacks each SDK module receives: link messages by category, remote pushes as a string map or
 * as a JSON object together with the game's notification config, and the in-game notification
 * switch.
 */
package com.garbelix.operations;

import android.app.Application;

import org.json.JSONObject;

import java.util.Map;

/**
 * What OperationsSDK fans out to each of its modules.
 */
public interface OperationsSDKModule {
    boolean didReceiveLinkOneMessage(int category, String payload);

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config);

    boolean didReceiveRemoteNotifications(Application application, JSONObject data, OperationsSDKNotificationConfig config);

    void setNotificationsEnabledInGame(boolean enabled);
}
