package com.garbelix.primemembership.bean;

import com.garbelix.operations.base.PanelAppearance;

/**
 * Icons (drawable ids, 0 = default) and header colour ("#rrggbb", null = default) of the Prime Membership panel.
 */
public class PrimeMembershipAppearance extends PanelAppearance {

    /**
     * This only forwards to PanelAppearance and adds no fields of its own.
     */
    public PrimeMembershipAppearance(int backBtnIcon, int exitBtnIcon, String headerBackgroundColor) {
        super(backBtnIcon, exitBtnIcon, headerBackgroundColor);
    }
}
