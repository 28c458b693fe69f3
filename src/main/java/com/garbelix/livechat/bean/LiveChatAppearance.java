package com.garbelix.livechat.bean;

/**
 * Icons (drawable ids, 0 = default) and header colour ("#rrggbb", null = default) of the LiveChat panel.
 */
public class LiveChatAppearance {

    private final int backBtnIcon;
    private final int exitBtnIcon;
    private final String headerBackgroundColor;

    public LiveChatAppearance(int backBtnIcon, int exitBtnIcon, String headerBackgroundColor) {
        this.backBtnIcon = backBtnIcon;
        this.exitBtnIcon = exitBtnIcon;
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public int getBackBtnIcon() {
        return backBtnIcon;
    }

    public int getExitBtnIcon() {
        return exitBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }
}
