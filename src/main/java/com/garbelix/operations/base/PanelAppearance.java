package com.garbelix.operations.base;

/**
 * Icons (drawable ids, 0 = default) and header colour ("#rrggbb", null = default) of a web panel;
 * the TSH panel takes it as it is, LiveChat and Prime Membership by their own names.
 */
public class PanelAppearance {

    /**
     * Fixed once built.
     */
    private final int backBtnIcon;
    private final int exitBtnIcon;
    private final String headerBackgroundColor;

    /**
     * Values are stored as given; 0 or null chooses the panel's default.
     */
    public PanelAppearance(int backBtnIcon, int exitBtnIcon, String headerBackgroundColor) {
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
