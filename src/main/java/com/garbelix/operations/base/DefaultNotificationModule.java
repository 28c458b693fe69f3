package com.garbelix.operations.base;

import android.app.Application;
import android.content.Context;

import com.garbelix.operations.notification.DefaultActivityNotificationImpl;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module whose pushes become status-bar notifications that open the game, and that keeps no
 * message state.
 */
public abstract class DefaultNotificationModule extends OperationsSDKBaseModule {

    @Override
    public IMessageStateManager messageStateManager(Context context) {
        // This module keeps no message state, so it has no manager.
        return null;
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payload) throws JSONException {
    }

    /**
     * Without the game's small icon, the app's own icon is used.
     */
    @Override
    public void notification(Application context, NotificationConfig config) {
        // A notification needs a non-zero small icon. The fallback is the game's icon, then the
        // app's icon, then the platform default.
        if (config.getSmallIcon() == 0) {
            int appIcon = context.getApplicationInfo().icon;
            config.setSmallIcon(appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon);
        }
        new DefaultActivityNotificationImpl().notification(context, config);
    }

    @Override
    public boolean didReceiveLinkOneMessage(int category, String payload) {
        // LinkOne messages are never handled here.
        return false;
    }
}
