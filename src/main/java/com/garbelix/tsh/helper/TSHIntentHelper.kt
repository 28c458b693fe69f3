/*
 * Builds the intent that opens TSHybridWebViewController directly on one ticket's detail page; the
 * caller starts it. The appearance goes as three plain extras and is left out entirely when
 * appearance is null.
 */
package com.garbelix.tsh.helper

import android.app.Activity
import android.content.Intent
import com.garbelix.operations.base.PanelAppearance
import com.garbelix.tsh.ui.TSHybridWebViewController

object TSHIntentHelper {

    /**
     * Opens the TSH panel on one ticket's detail page.
     */
    fun getTicketPanel(activity: Activity, ticketId: String, appearance: PanelAppearance?): Intent {
        val intent = Intent(activity, TSHybridWebViewController::class.java)
        // The flag is the string "1", not a boolean extra, so it has to be read back as a string.
        intent.putExtra(TSHybridWebViewController.KEY_SHOW_TICKET_DETAIL, "1")
        intent.putExtra(TSHybridWebViewController.KEY_TICKET_DETAIL_ID, ticketId)
        if (appearance != null) {
            intent.putExtra("BACK_BTN_ICON", appearance.backBtnIcon)
            intent.putExtra("EXIT_BTN_ICON", appearance.exitBtnIcon)
            intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.headerBackgroundColor)
        }
        return intent
    }
}
