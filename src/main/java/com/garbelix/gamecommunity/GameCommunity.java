package com.garbelix.gamecommunity;

import com.garbelix.operations.base.DefaultNotificationModule;

/**
 * The game community module; its pushes come under "m_community".
 */
public class GameCommunity extends DefaultNotificationModule {

    @Override
    public String payloadJsonKey() {
        // Pushes carrying this key belong to this module.
        return "m_community";
    }
}
