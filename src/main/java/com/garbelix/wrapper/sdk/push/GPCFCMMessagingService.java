/*
 * Receives Firebase Cloud Messaging messages and forwards those with a non-empty data payload to a
 * push handler supplied by the subclass. The data map is copied into the extras of a plain Intent,
 * which is then passed to that handler. Subclasses must implement getGPCPushMessageHandler. If it
 * returns null, the message is logged and dropped.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.wrapper.util.LogUtils;

import java.util.Map;

public abstract class GPCFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());
        // Messages that carry only a notification payload have an empty data map, so they are
        // logged by sender and never reach the handler.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
            GPCPushMessageHandler gpcPushMessageHandler = getGPCPushMessageHandler();
            if (gpcPushMessageHandler != null) {
                gpcPushMessageHandler.handle(getMessageIntent(remoteMessage));
            }
        }
    }

    /**
     * Copies msg, m_qid, m_display, m_crm and m_source into the extras; m_data is logged but not
     * forwarded, and absent keys become null extras.
     */
    private Intent getMessageIntent(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        Map<String, String> data = remoteMessage.getData();
        LogUtils.d(TAG, "m_data: " + data.get("m_data"));
        bundle.putString("msg", data.get("msg"));
        bundle.putString("m_qid", data.get("m_qid"));
        bundle.putString("m_display", data.get("m_display"));
        bundle.putString("m_crm", data.get("m_crm"));
        bundle.putString("m_source", data.get("m_source"));
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Called for each data message. Returning null skips handling of that message.
     */
    protected abstract GPCPushMessageHandler getGPCPushMessageHandler();
}
