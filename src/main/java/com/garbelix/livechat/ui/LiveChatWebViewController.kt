/*
 * Loads the LiveChat page by first asking the game's proxy for a web SSO token, then building the
 * chat URL from the game id, the user id and that token, sent with the shared request headers.
 * Reload and the home button both repeat this whole fetch, and the product and repayment callbacks
 * do nothing here.
 */
package com.garbelix.livechat.ui

import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.liveChat

/**
 * The LiveChat panel: the chat page with the player's web SSO token.
 */
class LiveChatWebViewController : BaseWebActivity() {

    override fun getModuleName(): String = "LiveChat"

    override fun getSessionName(): String = TSH_SESSION

    override fun load() {
        val proxy = CompatProxyManager.sharedInstance().getProxy()
        proxy.getSSOTokenForWeb(object : OperationsCompatProxy.GetWebSSOTokenListener {
            override fun onComplete(errorMessage: String?, token: String?) {
                // The token callback may arrive on any thread, so the WebView is only touched on
                // the UI thread.
                runOnUiThread {
                    // A missing token is only logged; the page still loads, with an empty string
                    // in the token's place.
                    if (token.isNullOrEmpty()) {
                        LogUtils.e(TAG, "get web sso token error.$errorMessage")
                    }
                    webView?.loadUrl(liveChat(this@LiveChatWebViewController, proxy.getGameId(), proxy.getUserId(), token.orEmpty()), commonHeaders)
                }
            }
        })
    }

    override fun reLoad() = load()

    override fun homepage() = load()

    override fun onQueryProducts() {}

    override fun onRepay(productId: String?, num: String?) {}
}
