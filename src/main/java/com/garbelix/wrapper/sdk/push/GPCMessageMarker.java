package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.garbelix.operations.utils.SDKBackgroundUtil;

/**
 * Marks pushes as received, with the app's state at that moment: "5" while the game is in the
 * foreground, "0" otherwise.
 */
public class GPCMessageMarker {

    private static final String STORAGE = "gpc_message_marker";
    static final String STATE_IN_GAME = "5";
    private static final String STATE_OUT_OF_GAME = "0";

    public static String getMessageState(Context context) {
        return SDKBackgroundUtil.isAppInForeground(context) ? STATE_IN_GAME : STATE_OUT_OF_GAME;
    }

    /**
     * Keeps the state each message id was received in.
     */
    public static void receiveMessage(Context context, Intent launchIntent) {
        // Without a message id there is no key to store under, so such intents are ignored.
        String messageId = launchIntent.getStringExtra("messageId");
        if (messageId == null) {
            return;
        }
        // The stored state comes from the intent's own "messageState" extra, not from
        // getMessageState, and may be null. A repeated id overwrites the earlier entry.
        context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit()
                .putString(messageId, launchIntent.getStringExtra("messageState")).apply();
    }
}
