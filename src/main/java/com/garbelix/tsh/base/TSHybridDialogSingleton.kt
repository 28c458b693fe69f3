/*
 * Shows the TSH web page in a dialog owned by one shared instance. showPanel dismisses any dialog
 * already showing, builds a new one for the activity, applies the ticket service's appearance, and
 * tracks the dialog until it is dismissed. The inner dialog adds the TSH request headers, binds
 * the repayment bridge to its host activity, and loads the tickets URL once a web SSO token comes
 * back.
 */
package com.garbelix.tsh.base

import android.app.Activity
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.tsh.bridge.GPCBridgeDispatcher

/**
 * The TSH panel in dialog mode: at most one dialog at a time, over the given activity.
 */
class TSHybridDialogSingleton private constructor() {

    /**
     * The dialog shown most recently. Its own dismiss listener clears this field.
     */
    private var dialog: TSHybridWebViewDialog? = null

    fun showPanel(activity: Activity) {
        dialog?.takeIf { it.isShowing }?.dismiss()
        val panel = TSHybridWebViewDialog(activity)
        panel.setHostActivity(activity)
        // The ticket service's appearance themes the dialog's header; an icon of 0 keeps the default.
        OperationsSDK.sharedInstance().ticketService().appearanceValue?.let {
            panel.setConfig(BaseWebViewDialog.Companion.Config().apply {
                backBtnBackground = it.backBtnIcon.takeIf { icon -> icon != 0 }
                exitBtnBackground = it.exitBtnIcon.takeIf { icon -> icon != 0 }
                headerBackgroundColor = it.headerBackgroundColor
            })
        }
        // Identity check: an older dialog that is dismissed late must not clear the field after a
        // newer dialog has replaced it.
        panel.setOnDismissListener { if (dialog === panel) dialog = null }
        dialog = panel
        panel.show()
    }

    companion object {
        private val instance = TSHybridDialogSingleton()

        fun get(): TSHybridDialogSingleton = instance
    }

    /**
     * The tickets page with the player's web SSO token, as the TSH activity loads it.
     */
    private class TSHybridWebViewDialog(activity: Activity) : BaseWebViewDialog(activity) {

        /**
         * Binds the repayment bridge to the host activity, which creates a fresh store client, and
         * adds the two headers that load sends with the page.
         */
        override fun init() {
            commonHeaders["x-gpc-ticket-hybrid"] = "1"
            commonHeaders["x-gpc-evo"] = "1;gpc=s2"
            GPCBridgeDispatcher.sharedInstance().init(host)
            super.init()
        }

        override fun load() {
            val proxy = CompatProxyManager.sharedInstance().getProxy()
            proxy.getSSOTokenForWeb(object : OperationsCompatProxy.GetWebSSOTokenListener {
                override fun onComplete(errorMessage: String?, token: String?) {
                    // The view work is posted to the host's UI thread because the token callback's
                    // thread is not assumed. A null token becomes an empty string.
                    host?.runOnUiThread {
                        // Repayment is read when the page loads. If the store has not finished
                        // connecting by then, the URL is built with repayment off.
                        val repay = GPCBridgeDispatcher.sharedInstance().isRepaymentEnable
                        showWebView()
                        webView?.loadUrl(tshWebTicket(context, proxy.getGameId(), token.orEmpty(), repay, null), commonHeaders)
                    }
                }
            })
        }

        /**
         * Home and reload both run load again, which requests a new token each time.
         */
        override fun homepage() = load()

        override fun reLoad() = load()

        override fun getModuleName(): String = "TSH"

        override fun onQueryProducts() {
            GPCBridgeDispatcher.sharedInstance().onQueryProducts()
        }

        override fun initJsHandler() {
            super.initJsHandler()
            GPCBridgeDispatcher.sharedInstance().registerJsHandler(jsHandler)
        }

        override fun onRepay(productId: String?, num: String?) {
            GPCBridgeDispatcher.sharedInstance().onRepay(productId)
        }
    }
}
