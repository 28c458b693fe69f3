package com.garbelix.livechat.bean;

import com.garbelix.operations.base.PanelAppearance;

/**
 * Icons (drawable ids, 0 = default) and header colour ("#rrggbb", null = default) of the LiveChat panel.
 */
public class LiveChatAppearance extends PanelAppearance {

    /**
     * Same fields as PanelAppearance; this type is what LiveChat takes.
     */
    public LiveChatAppearance(int backBtnIcon, int exitBtnIcon, String headerBackgroundColor) {
        super(backBtnIcon, exitBtnIcon, headerBackgroundColor);
    }
}
