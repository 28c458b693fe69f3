/*
 * onCreate sizes the top bar to the notch, sets the bridge-version header, then init binds the
 * views, configures the WebView and calls the subclass's load, and only after that does
 * initJsHandler attach the script bridge, since it needs the bound WebView. Subclasses supply the
 * cookie session name and what load, reLoad and homepage open. The page drives the header,
 * progress and navigation through the listener callbacks, most of which hop to the UI thread. Two
 * EventHub events let other modules push reply notices or close this panel by module name, and
 * both registrations are undone in onDestroy.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.Constant
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardUtils
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.NotchScreenUtils
import com.garbelix.operations.utils.dpTopx
import com.garbelix.operations.utils.generate
import com.garbelix.operations.utils.saveCookie
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.tsh.base.TSHybridDialogSingleton
import org.json.JSONObject

/**
 * A full-screen web panel with the SDK's header (back, title, home, close), a progress bar, an
 * error view with reload, and the "gpc" bridge. The activity twin of BaseWebViewDialog; the
 * header is themed by the intent extras BACK_BTN_ICON, EXIT_BTN_ICON and HEADER_BACKGROUND_COLOR.
 */
abstract class BaseWebActivity : Activity(), View.OnClickListener, KeyboardVisibilityListener,
    IJavaScriptOperationListener, EventHub.OnEventListener {

    companion object {
        const val TAG = "BaseWebActivity"
    }

    var homepage: View? = null
    var close: View? = null
    var back: View? = null
    var progress: ProgressBar? = null
    var reloadOp: Button? = null
    var errorView: RelativeLayout? = null
    var titleView: TextView? = null
    var webView: WebView? = null
    var jsHandler: JavaScriptHandlerImpl? = null
    /**
     * URL of the last page that finished loading.
     */
    var currentURL: String? = null
    /**
     * Set by the home and reload buttons; the next history update clears the back stack so the
     * freshly opened page becomes the first entry.
     */
    var needClearHistory = false
    /**
     * Sent by subclasses with their loadUrl calls; holds the bridge-version header set in
     * onCreate.
     */
    val commonHeaders = HashMap<String, String>()
    private var keyboardUtils: KeyboardUtils? = null

    /**
     * Name under which the page's cookies are saved after each finished page.
     */
    abstract fun getSessionName(): String

    abstract fun load()

    abstract fun reLoad()

    abstract fun homepage()

    /**
     * Called from onCreate with openView true, before any view is bound.
     */
    open fun parseIntent(openView: Boolean, intent: Intent?) {}

    /**
     * True hands the back button to the page through onPreBack; false steps back in the WebView's
     * own history.
     */
    open fun canGoBack(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ops_a_activity_web)
        parseIntent(true, intent)
        val topBarView = findViewById<View>(R.id.view_top_bar)
        val notch = NotchScreenUtils.getNotchScreeHeigth(this)
        // A notch height of -1 means none was found, and the bar is then 1dp tall.
        topBarView.layoutParams.height = if (-1 == notch) dpTopx(1f, this) else notch
        commonHeaders["x-ops-jsbridge-version"] = Constant.X_OPS_JSBRIDGE_VERSION
        init()
        initJsHandler()
        // Both registrations are removed again in onDestroy.
        EventHub.register("ACTION_TSH_NOTIFICATION", this)
        EventHub.register("ACTION_PANEL_CLOSE", this)
        keyboardUtils = KeyboardUtils(this)
        keyboardUtils?.addOnSoftKeyBoardVisibleListener(this)
    }

    open fun init() {
        webView = findViewById(R.id.wv_tsh)
        progress = findViewById(R.id.pb_web_content_load_progress)
        errorView = findViewById(R.id.rl_load_error)
        errorView?.visibility = View.GONE
        reloadOp = findViewById(R.id.bt_reload)
        reloadOp?.setOnClickListener(this)
        close = findViewById(R.id.iv_close)
        close?.setOnClickListener(this)
        back = findViewById(R.id.iv_back_content)
        back?.setOnClickListener(this)
        back?.visibility = View.INVISIBLE
        homepage = findViewById(R.id.iv_homepage)
        homepage?.setOnClickListener(this)
        homepage?.visibility = View.GONE
        titleView = findViewById(R.id.tv_title)
        // The views above are bound even when the layout has no WebView; without one, settings,
        // clients, theming and load are all skipped.
        val web = webView ?: return

        ImageLoaderHelper.initImageLoader(this)

        val settings: WebSettings = web.settings
        settings.javaScriptEnabled = true
        // Blocks http resources on https pages.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.domStorageEnabled = true
        settings.saveFormData = false
        settings.userAgentString = generate(this)

        web.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // This runs after the new page has entered history, so clearing here leaves only
                // that page; clearing at click time would keep the page being replaced.
                if (needClearHistory) {
                    needClearHistory = false
                    webView?.clearHistory()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                currentURL = url
                val cookieStr = CookieManager.getInstance().getCookie(url)
                if (cookieStr != null) {
                    // Cookies are stored under the subclass's session name so the session can be
                    // reused.
                    saveCookie(applicationContext, getSessionName(), cookieStr)
                }
                if (view != null) {
                    // The back icon is shown only when the page has history to go back to.
                    onSetBackHidden(!view.canGoBack())
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Only a failed main page swaps in the error view; failed images or scripts leave
                // the page as it is. about:blank replaces the WebView's own error page.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }
        }

        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // 100 means done and hides the bar; any lower value shows it at that value.
                if (newProgress == 100) {
                    progress?.visibility = View.GONE
                } else {
                    progress?.visibility = View.VISIBLE
                    progress?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        initializeViewsTheme()
        load()
    }

    open fun initJsHandler() {
        val web = webView ?: return
        // The handler gets this activity both as its host and as its operation listener, so page
        // calls come back into the methods below.
        jsHandler = JavaScriptHandlerImpl(this, web, this, RunningTimeConfiguration.getInstance().isIntentModel)
        web.addJavascriptInterface(jsHandler!!, jsHandler!!.methodName())
    }

    private fun initializeViewsTheme() {
        val backIcon = intent.getIntExtra("BACK_BTN_ICON", 0)
        // 0 means no custom icon, as with PanelAppearance, and the SDK's default is used.
        findViewById<ImageView>(R.id.iv_back_content).setImageResource(if (backIcon != 0) backIcon else R.drawable.ops_a_icon_back)
        val exitIcon = intent.getIntExtra("EXIT_BTN_ICON", 0)
        findViewById<ImageView>(R.id.iv_close).setImageResource(if (exitIcon != 0) exitIcon else R.drawable.ops_a_icon_back_to_game)
        // The extra must be a colour Color.parseColor accepts, such as "#rrggbb"; a missing extra
        // falls back to "#333333".
        val color = Color.parseColor(intent.getStringExtra("HEADER_BACKGROUND_COLOR") ?: "#333333")
        findViewById<View>(R.id.rl_header).setBackgroundColor(color)
        findViewById<View>(R.id.view_top_bar).setBackgroundColor(color)
        // The reload button shares the header colour.
        reloadOp?.setBackgroundColor(color)
    }

    override fun onClick(v: View?) {
        when (v) {
            close -> close()
            // Unlike hardware back, this button ignores the WebView's history when the page
            // handles back.
            back -> if (canGoBack()) onPreBack() else webView?.goBack()
            homepage -> {
                // The home page becomes the root of history once it loads.
                needClearHistory = true
                onSetHomePageHidden(true)
                homepage()
            }
            reloadOp -> {
                // The WebView is shown again before reloading so the result is visible instead of
                // the error view.
                needClearHistory = true
                showWebView()
                reLoad()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val web = webView
        // With history and page-handled back the page decides; with history otherwise the WebView
        // steps back; with no history the activity closes as usual.
        if (web != null && web.canGoBack() && canGoBack()) {
            onPreBack()
        } else if (web != null && web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    open fun onPreBack() {
        // jsHandler is null when the layout had no WebView, and nothing happens then.
        jsHandler?.goBack()
    }

    /**
     * Clears the pending uploads, tells the page and the other modules, then closes.
     */
    open fun close() {
        jsHandler?.clearChatList()
        UploadFileManager.sharedInstance().clear()
        jsHandler?.onClose()
        // Listeners receive this panel's module name as the event data.
        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", getModuleName())
        finish()
    }

    override fun onKeyboardVisible(isVisible: Boolean, keyboardHeight: Int) {
        jsHandler?.onKeyboardVisible(isVisible, keyboardHeight)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        jsHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies the permissions into a new array for the handler.
        jsHandler?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onDestroy() {
        EventHub.unRegister("ACTION_TSH_NOTIFICATION", this)
        EventHub.unRegister("ACTION_PANEL_CLOSE", this)
        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        // Replacing the page before dropping the reference stops the page's content from running
        // on.
        webView?.loadUrl("about:blank")
        webView = null
        super.onDestroy()
    }

    override fun onReceive(eventName: String, data: String?): Boolean {
        if ("ACTION_TSH_NOTIFICATION" == eventName) {
            // JSONObject.quote passes data as one escaped string literal, e.g. a"b becomes "a\"b";
            // null data is sent as the string "null".
            runOnUiThread { webView?.loadUrl("javascript:confirmNewReply(" + JSONObject.quote(data ?: "null") + ")") }
            return true
        }
        // Only the panel whose module name matches closes, e.g. data "LiveChat" closes only the
        // LiveChat panel.
        if ("ACTION_PANEL_CLOSE" == eventName && getModuleName() == data) {
            onCloseView()
            return true
        }
        return false
    }

    override fun onCloseView() {
        // Page callbacks may come off the UI thread, so closing is posted to it.
        runOnUiThread { close() }
    }

    override fun onTurnTo(route: String?, defaultBack: Int) {
        runOnUiThread {
            if ("TSH" == route) {
                // The TSH route opens either the dialog panel or the ticket service's panel,
                // depending on the running configuration.
                if (RunningTimeConfiguration.getInstance().isTSHDialogModel) {
                    TSHybridDialogSingleton.get().showPanel(this)
                } else {
                    OperationsSDK.sharedInstance().ticketService().showPanel(this)
                }
            } else if ("LiveChat" == route) {
                OperationsSDK.sharedInstance().liveChat().showPanel(this)
            }
        }
    }

    override fun onProgress(value: Int) {
        runOnUiThread {
            progress?.progress = value
            // 0 and anything from 100 up hide the bar, so e.g. 40 shows it at 40 and 100 hides it.
            progress?.visibility = if (value == 0 || value >= 100) View.GONE else View.VISIBLE
        }
    }

    override fun onSetTitle(title: String?) {
        runOnUiThread { if (title != null) titleView?.text = title }
    }

    override fun onSetNavBarBackGround(color: String?) {
        runOnUiThread {
            try {
                // parseColor throws for a null or malformed colour; that is caught and logged, and
                // the header keeps its colour.
                val parsed = Color.parseColor(color)
                findViewById<View>(R.id.rl_header).setBackgroundColor(parsed)
                findViewById<View>(R.id.view_top_bar).setBackgroundColor(parsed)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }
    }

    fun onSetBackHidden(isHidden: Boolean) {
        // Back is GONE only while the home button is visible; otherwise a hidden back is
        // INVISIBLE.
        back?.visibility = when {
            !isHidden -> View.VISIBLE
            homepage?.visibility == View.VISIBLE -> View.GONE
            else -> View.INVISIBLE
        }
    }

    /**
     * True hides the home button and false shows it; the back button is switched between GONE and
     * INVISIBLE to keep the rule that it is GONE only while home is visible.
     */
    override fun onSetHomePageHidden(cacheWebViewPage: Boolean) {
        if (cacheWebViewPage) {
            homepage?.visibility = View.GONE
            if (View.GONE == back?.visibility) back?.visibility = View.INVISIBLE
        } else {
            homepage?.visibility = View.VISIBLE
            if (View.INVISIBLE == back?.visibility) back?.visibility = View.GONE
        }
    }

    override fun setNavBarCloseButton(show: Boolean) {
        runOnUiThread {
            // The page passes true to hide the button.
            close?.visibility = if (show) View.INVISIBLE else View.VISIBLE
            // Clickability follows the shown state, so a hidden button takes no taps.
            close?.isClickable = !show
        }
    }

    fun showErrorView() {
        // The WebView and the error view are never visible together; showWebView reverses this.
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }
}
