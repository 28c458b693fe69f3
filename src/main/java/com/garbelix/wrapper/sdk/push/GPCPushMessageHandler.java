/*
 * Base class for app-specific push handling. handle turns an Intent's extras into a GPCPushMessage
 * and offers it first to generateNotification. If that returns false, it falls back to the
 * built-in notification, using the icon, title, id and in-game setting that subclasses supply
 * through the abstract methods. The context passed to the constructor is used for every step.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.garbelix.wrapper.util.LogUtils;

public abstract class GPCPushMessageHandler {
    private final static String TAG = "GPCPushMessageHandler";
    private Context context;

    public GPCPushMessageHandler(Context context){
        this.context = context;
    }

    public void handle(Intent intent){
        LogUtils.d(TAG,"GPCPushMessageHandler:receiveMessage");
        GPCPushMessage message = GPCPushMessage.create(intent.getExtras());
        // This happens when the Intent has no extras.
        if(null == message){
            return;
        }
        // The message state and launcher activity are computed before the override is called. The
        // activity may be null if it cannot be resolved.
        boolean generated = generateNotification(context, message.getMsg(), message.getMessageId(), GPCMessageMarker.getMessageState(context),  message.getLaunchActivity(context));
        if(!generated){
            message.notify(context, notificationLargeIcon(), notificationSmallIcon(), notificationTitle(), notificationId(), areNotificationsEnabledInGame());
        }
    }

    protected abstract boolean areNotificationsEnabledInGame();

    /**
     * Returns false by default, so the built-in notification is posted unless a subclass overrides
     * this and returns true.
     */
    protected boolean generateNotification(Context context, String msg, String messageId, String messageState,  Class<?> channelActivity) {
        return false;
    }

    protected abstract int notificationId();

    protected abstract int notificationLargeIcon();

    protected abstract int notificationSmallIcon();

    protected abstract String notificationTitle();

}
