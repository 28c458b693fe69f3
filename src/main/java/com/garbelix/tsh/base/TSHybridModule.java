package com.garbelix.tsh.base;

import com.garbelix.operations.base.DefaultNotificationModule;
import com.garbelix.operations.notification.NotificationConfig;

import org.json.JSONObject;

/**
 * TSH pushes: replies to the player's tickets, under "m_tsh" with the ticket's question_id.
 */
public class TSHybridModule extends DefaultNotificationModule {

    @Override
    public String payloadJsonKey() {
        // The push payload carries TSH data under this key.
        return "m_tsh";
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payload) {
        // With no question_id, the ticket id is null rather than an empty string.
        config.setTicketId(payload.optString("question_id", null));
    }
}
