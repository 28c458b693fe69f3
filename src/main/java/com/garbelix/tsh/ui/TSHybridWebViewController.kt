/*
 * Hosts the hybrid web panel: the launching intent decides which page type to show, then an SSO
 * token is fetched and the matching URL is loaded in the WebView. parseIntent sets type, and
 * ticketId or paramsJs, first; load, reLoad and homepage all call load(type), which asks the
 * compat proxy for a token through a WebSsoTokenCallback. The callback switches to the UI thread,
 * builds the URL for the captured type and loads it with commonHeaders. GPCBridgeDispatcher is
 * bound in init, receives the JS handler and forwarded product, repayment and activity-result
 * events, and is unregistered on destroy. The companion builds the launching intent and posts the
 * close event.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tsxhWebList
import com.garbelix.operations.utils.tsxhTicketDetail
import com.garbelix.operations.utils.tsxhWebRepayment
import com.garbelix.tsh.bean.TSHType
import com.garbelix.tsh.bridge.GPCBridgeDispatcher

import org.json.JSONObject

/**
 *
 * @Description: Web的交互页
 */
class TSHybridWebViewController : BaseWebActivity(), View.OnClickListener, KeyboardVisibilityListener {

    /**
     * Shared dispatcher bound to this activity in init; while it is null, the load callback treats
     * repayment as disabled.
     */
    private var dispatcher: GPCBridgeDispatcher? = null
    private var type: TSHType? = null
    private var ticketId: String? = null
    /**
     * Set only when parseIntent falls through to TICKETS; every URL builder receives it, and it is
     * null otherwise.
     */
    var paramsJs: JSONObject? = null

    override fun init() {

        // These headers go with every loadUrl call made by LoadWebUrlRunnable.
        commonHeaders.put("x-gpc-ticket-hybrid", "1")
        commonHeaders.put("x-gpc-evo", "1;gpc=s2")
        // The dispatcher is assigned before super.init(), so any overridden hook the base init
        // reaches, such as initJsHandler, sees it set.
        dispatcher = GPCBridgeDispatcher.sharedInstance()
        dispatcher?.init(this)
        super.init()
    }

    override fun getSessionName(): String {
        return TSH_SESSION
    }

    override fun initJsHandler() {
        super.initJsHandler()
        dispatcher?.registerJsHandler(jsHandler)
    }

    override fun load() {
        load(type)
    }

    /**
     * True once the current URL contains "cs-ticket"; canGoBack reports only this.
     */
    private val isTicketPage: Boolean
        get() = currentURL != null && currentURL!!.contains("cs-ticket")

    override fun reLoad() {
        load(type)
    }

    override fun homepage() {
        load(type)
    }

    /**
     * The flags are checked in a fixed order and the first non-empty one wins: list, then
     * repayment, then ticket detail, else tickets. For example, an intent with both
     * SHOW_TICKETS_LIST and SHOW_REPAYMENT set to "1" gives LIST, and PARAMS is not read.
     */
    override fun parseIntent(openView: Boolean, intent: Intent?) {
        super.parseIntent(openView, intent)
        val showList = intent?.getStringExtra(KEY_SHOW_TICKETS_LIST)
        LogUtils.d(TAG, "parseIntent openView:" + openView + " value:" + showList)
        if (!android.text.TextUtils.isEmpty(showList)) {
            type = TSHType.LIST
            return
        }
        val showRepayment = intent?.getStringExtra(KEY_SHOW_REPAYMENT)
        LogUtils.d(TAG, "parseIntent openView:" + openView + " value:" + showRepayment)
        if (!android.text.TextUtils.isEmpty(showRepayment)) {
            type = TSHType.REPAYMENT
            return
        }

        val showTicketDetail = intent?.getStringExtra(KEY_SHOW_TICKET_DETAIL)
        LogUtils.d(TAG, "parseIntent openView:" + openView + " value:" + showTicketDetail)
        if (!android.text.TextUtils.isEmpty(showTicketDetail)) {
            // ticketId stays null if the detail flag is set without an id, and it is passed on as
            // is to the URL builder.
            ticketId = intent?.getStringExtra(KEY_TICKET_DETAIL_ID)
            LogUtils.d(TAG, "TICKET_DETAIL:$ticketId")
            type = TSHType.TICKET_DETAIL
            return
        }

        type = TSHType.TICKETS
        val jsonStr = intent?.getStringExtra("PARAMS")
        if (!android.text.TextUtils.isEmpty(jsonStr)) {
            try {
                LogUtils.i(TAG,"pramas:$jsonStr")
                // Malformed JSON is logged and paramsJs keeps its prior value.
                paramsJs = JSONObject(jsonStr)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }
    }

    override fun canGoBack(): Boolean {
        return isTicketPage
    }

    override fun getModuleName(): String {
        return "TSH"
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.onQueryProducts()
    }

    override fun onRepay(productId: String, num: String) {
        LogUtils.d(TAG, "onRepay")
        // Only productId is forwarded; num is not passed on.
        dispatcher?.onRepay(productId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dispatcher?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {

        // The JS handler is removed before the base teardown runs.
        dispatcher?.unregisterJsHandler()

        super.onDestroy()
    }

    /**
     * Loading is asynchronous, so nothing happens until the proxy calls back, and no page loads if
     * no proxy is registered. gameId is read now and captured by the callback.
     */
    fun load(type: TSHType?) {

        val proxy = CompatProxyManager.sharedInstance().getProxy()
        val gameId = proxy?.getGameId()
        proxy?.getSSOTokenForWeb(WebSsoTokenCallback(type, gameId))
    }

    /**
     * Captures type and gameId at request time, so a later change to the activity's type does not
     * affect this load.
     */
    inner class WebSsoTokenCallback constructor(private val type: TSHType?, private val gameId: String?) : OperationsCompatProxy.GetWebSSOTokenListener {

        override fun onComplete(ticket: String?, token: String?) {
            // runOnUiThread makes URL building and the WebView call run on the UI thread, whatever
            // thread delivers the callback.
            runOnUiThread(LoadWebUrlRunnable(token, ticket))
        }

        inner class LoadWebUrlRunnable constructor(private val token: String?, private val ticket: String?) : Runnable {

            override fun run() {
                var url: String?
                var token = token.orEmpty()
                // A null or empty token is logged along with the ticket, and the page still loads
                // with an empty token.
                if (android.text.TextUtils.isEmpty(token)) {
                    LogUtils.e(TAG, "get web sso token error.$ticket")
                    token = ""
                }

                val isRepaymentEnable = if (dispatcher == null) false else dispatcher!!.isRepaymentEnable

                // A REPAYMENT type and a null type both fall through to the last branch and build
                // the repayment URL.
                if (TSHType.TICKETS == type) {
                    url = tshWebTicket(this@TSHybridWebViewController, gameId, token, isRepaymentEnable,paramsJs)
                } else if (TSHType.LIST == type) {
                    url = tsxhWebList(this@TSHybridWebViewController, gameId, token, isRepaymentEnable,paramsJs)
                } else if (TSHType.TICKET_DETAIL == type) {
                    url = tsxhTicketDetail(this@TSHybridWebViewController, gameId, token, isRepaymentEnable,ticketId,paramsJs)
                } else {
                    url = tsxhWebRepayment(this@TSHybridWebViewController, gameId, token, isRepaymentEnable,paramsJs)
                }

                LogUtils.d(TAG, "web url:" + url)

                // The web view is shown before loadUrl is called, and the request carries the
                // headers added in init.
                showWebView()
                val webView = this@TSHybridWebViewController.webView
                webView?.loadUrl(url, commonHeaders)
            }
        }

    }

    companion object {

        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"

        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID  = "TICKET_DETAIL_ID"

        var sExtentRepayment = -1


        /**
         * Each styling extra and PARAMS is added only when non-null. With PARAMS missing,
         * parseIntent sees it as empty and loads tickets without parameters.
         */
        fun showPanel(activity: Activity, backBtnBackground: Int?, exitBtnBackground: Int?, headerBackgroundColor: String?, params: String?) {
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewController::class.java)
            if (backBtnBackground != null) {
                intent.putExtra("BACK_BTN_ICON", backBtnBackground)
            }
            if (exitBtnBackground != null) {
                intent.putExtra("EXIT_BTN_ICON", exitBtnBackground)
            }
            if (headerBackgroundColor != null) {
                intent.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor)
            }
            if (params != null) {
                intent.putExtra("PARAMS", params)
            }

            activity.startActivity(intent)

        }

        /**
         * Closing only posts an event to EventHub tagged "TSH"; this method holds no reference to
         * any open controller.
         */
        fun closePanel() {
            EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
        }
    }
}
