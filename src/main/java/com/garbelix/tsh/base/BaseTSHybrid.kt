package com.garbelix.tsh.base

import com.garbelix.operations.base.PanelAppearance

/**
 * appearanceValue is read each time the dialog panel is shown, so a change applies to the next
 * panel.
 */
abstract class BaseTSHybrid {

    /**
     * Icons and header colour of the TSH panel; null keeps the panel's own.
     */
    var appearanceValue: PanelAppearance? = null

    abstract fun getType(): String
}
