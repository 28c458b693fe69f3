package com.garbelix.tsh.base

import com.garbelix.tsh.bean.TSHAppearance

abstract class BaseTSHybrid {

    /**
     * Icons and header colour of the TSH panel; null keeps the panel's own.
     */
    var appearanceValue: TSHAppearance? = null

    abstract fun getType(): String
}
