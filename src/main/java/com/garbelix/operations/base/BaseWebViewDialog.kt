/*
 * Hosts a full-screen WebView page inside a dialog and links it with a JavaScript bridge, a header
 * bar and app-wide events. onCreate lays out the window, then init() sets up the views and WebView
 * clients and calls the subclass's load(), and then initJsHandler() attaches the bridge; host must
 * be set before onCreate runs, because all three steps use it. Page callbacks update the back,
 * home and progress views, and bridge callbacks are moved to the host's UI thread. onStop tears
 * down the event listeners and the WebView, so the dialog keeps no web page after it stops.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowInsets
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
import com.garbelix.operations.utils.AndroidBug5497Workaround
import com.garbelix.operations.utils.Constant
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardUtils
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.NotchScreenUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.dpTopx
import com.garbelix.operations.utils.generate
import com.garbelix.operations.utils.saveCookie
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.tsh.base.TSHybridDialogSingleton
import org.json.JSONObject

/**
 * Subclasses supply load, homepage and reLoad, and may override canGoBack, onPreBack and
 * onPreClose to change navigation and closing.
 */
abstract class BaseWebViewDialog : Dialog, View.OnClickListener, IJavaScriptOperationListener,EventHub.OnEventListener {


    companion object {
        var TAG = "BaseWebViewDialog"
            private set

        /**
         * Read only by initializeViewsTheme(), so it must be set with setConfig before init()
         * runs; null fields keep the built-in icons and colour.
         */
        open class Config{
            /**
             * Parsed with Color.parseColor, for example "#RRGGBB"; when null, "#333333" is used.
             */
            var headerBackgroundColor: String?=null
            var backBtnBackground:Int?=null
            var exitBtnBackground:Int?=null
        }
    }

    /**
     * Starts GONE in init(); its visibility decides whether a hidden back button becomes GONE or
     * INVISIBLE.
     */
    open var homepage: View? = null
    var close: View? = null
    var back: View? = null
    var progress: ProgressBar? = null
    var loadingView: View? = null
    var reloadOp: Button? = null
    var errorView: RelativeLayout? = null
    var titleView: TextView? = null
    var webView: WebView? = null
    var jsHandler: JavaScriptHandlerImpl? = null
    var currentURL: String? = null
    var host: Activity? = null
    /**
     * When true, the next doUpdateVisitedHistory call clears WebView history and resets the flag,
     * so the page loaded next becomes the root.
     */
    open var needClearHistory: Boolean = false

    /**
     * Filled in onCreate before init() runs, so it already holds the bridge version header when
     * load() is called.
     */
    val commonHeaders = HashMap<String, String>()

    var keyboardUtils: KeyboardUtils? = null

    private var config:Config? = null

    constructor(context: Context) : super(context,
            R.style.FullScreen) {

    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {

    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {

    }



    /**
     * onPreClose runs before dismiss so the bridge and upload state are cleared while the WebView
     * still exists.
     */
    open fun close() {
        onPreClose()
        dismiss()
    }

    /**
     * When NotchScreenUtils returns -1, one dp converted to pixels is used instead; otherwise the
     * notch height is used as given. Needs host to be set, or the !! throws.
     */
    fun getTopHeight(): Int {
        val notchScreeHeigth = NotchScreenUtils.getNotchScreeHeigth(host!!)
        if (-1 == notchScreeHeigth) {
            return dpTopx(1f, host!!)
        }
        return notchScreeHeigth
    }

    /**
     * Must run after setContentView, since every findViewById here reads the ops_a_activity_web
     * layout; if wv_tsh is missing, setup stops before the WebView settings and load().
     */
    open fun init() {
        webView = findViewById(R.id.wv_tsh)
        progress = findViewById(R.id.pb_web_content_load_progress)
        errorView = findViewById(R.id.rl_load_error)

        errorView?.visibility = View.GONE

        reloadOp = findViewById(R.id.bt_reload)
        reloadOp?.setOnClickListener(this@BaseWebViewDialog)

        close = findViewById(R.id.iv_close)
        close?.setOnClickListener(this@BaseWebViewDialog)

        back = findViewById(R.id.iv_back_content)
        back?.setOnClickListener(this@BaseWebViewDialog)
        back?.visibility = View.INVISIBLE

        homepage = findViewById(R.id.iv_homepage)
        homepage?.setOnClickListener(this@BaseWebViewDialog)
        homepage?.visibility = View.GONE

        loadingView = findViewById(R.id.rl_loading)
        titleView = findViewById(R.id.tv_title)
        val web = webView ?: return

        ImageLoaderHelper.initImageLoader(context)

        AndroidBug5497Workaround.assistDialog(this)

        val browserSettings: WebSettings = web.settings
        browserSettings.setJavaScriptEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages are never allowed to load http content into an https page.
            browserSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        browserSettings.setSavePassword(false)
        browserSettings.setDomStorageEnabled(true)
        browserSettings.setSaveFormData(false)
        browserSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        val userAgent = generate(context)
        browserSettings.setUserAgentString(userAgent)

        webView?.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // Clearing here, after the new entry is recorded, leaves the newly loaded page as
                // the only history entry.
                if (needClearHistory) {
                    LogUtils.i(BaseWebActivity.TAG, "doUpdateVisitedHistory clearHistory")
                    needClearHistory = false
                    webView?.clearHistory()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtils.i(TAG, "url:$url")
                this@BaseWebViewDialog.currentURL = url
                LogUtils.i(TAG, "MODEL:" + Build.MODEL)
                LogUtils.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                // The cookie string for the finished URL is saved under TSH_SESSION, so the
                // session can be read outside the WebView.
                val cookieStr = CookieManager.getInstance().getCookie(url)
                if (cookieStr != null) {
                    saveCookie(context.applicationContext, TSH_SESSION, cookieStr)
                    LogUtils.i(TAG, "cookie saved")
                } else {
                    LogUtils.w(TAG, "cookie is null,please check it.")
                }
                if (view != null) {
                    // With history the back button is shown and clickable; without it the button
                    // is hidden and its listener removed, so a tap does nothing.
                    if (view.canGoBack()) {
                        LogUtils.i(TAG, "it.canGoBack()")
                        this@BaseWebViewDialog.onSetBackHidden(false)
                        this@BaseWebViewDialog.back?.setOnClickListener(this@BaseWebViewDialog)
                    } else {
                        LogUtils.i(TAG, "!it.canGoBack()")
                        this@BaseWebViewDialog.onSetBackHidden(true)
                        this@BaseWebViewDialog.back?.setOnClickListener(null)
                    }
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only a failure of the main page swaps in about:blank and the error view;
                    // failed sub-resources such as images leave the page as it is.
                    if (request.isForMainFrame) {
                        view.loadUrl("about:blank")
                        this@BaseWebViewDialog.showErrorView()
                    }
                } else {
                    view.loadUrl("about:blank")
                    this@BaseWebViewDialog.showErrorView()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.i(TAG, "SDK_INT:" + Build.VERSION.SDK_INT);
                return super.shouldOverrideUrlLoading(view,url);
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden. Below 100, for example 35, the bar is shown again if
                // it was GONE and set to 35.
                if (newProgress == 100) {
                    this@BaseWebViewDialog.progress?.visibility = View.GONE
                } else {
                    if (null != this@BaseWebViewDialog.progress && this@BaseWebViewDialog.progress!!.visibility == View.GONE) {
                        this@BaseWebViewDialog.progress?.visibility = View.VISIBLE
                    }
                    this@BaseWebViewDialog.progress?.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        initializeViewsTheme()
        load()
    }

    /**
     * Needs host and webView to be non-null, so it is called only after init().
     */
    open fun initJsHandler() {
        jsHandler = JavaScriptHandlerImpl(host!!, webView!!, this, RunningTimeConfiguration.getInstance().isIntentModel)
        registerJavaScriptHandler(jsHandler!!)
    }

    fun initializeViewsTheme(){
        val backImage = findViewById<ImageView>(R.id.iv_back_content)
        // The back and close icons use the Config resource IDs when set, otherwise the built-in
        // drawables.
        var backBtnResID = R.drawable.ops_a_icon_back;
        if(null !=config?.backBtnBackground){
            backBtnResID = config!!.backBtnBackground!!
        }
        backImage.setImageResource(backBtnResID)

        val closeImage = findViewById<ImageView>(R.id.iv_close)
        var closeBtnResID = R.drawable.ops_a_icon_back_to_game;
        if(null !=config?.exitBtnBackground){
            closeBtnResID = config!!.exitBtnBackground!!
        }
        closeImage.setImageResource(closeBtnResID)

        val headerLayout = findViewById<RelativeLayout>(R.id.rl_header);
        var hColor = "#333333"
        if(null !=config?.headerBackgroundColor){
            hColor = config!!.headerBackgroundColor!!
        }
        // The header, the top bar and the reload button all share one colour.
        headerLayout.setBackgroundColor(Color.parseColor(hColor))

        val topBarView = findViewById<View>(R.id.view_top_bar)
        topBarView.setBackgroundColor(Color.parseColor(hColor))

        this.reloadOp?.setBackgroundColor(Color.parseColor(hColor))
    }


    /**
     * If the WebView has history and canGoBack() is true (the default), going back is left to the
     * page through onPreBack; a subclass that returns false gets native goBack instead; with no
     * history the dialog's default back handling runs.
     */
    override fun onBackPressed() {
        if (null != webView && webView!!.canGoBack() && canGoBack()) {
            onPreBack()
        } else if (null != webView && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    fun registerJavaScriptHandler(handler: IJavaScriptHandler) {
        // Only above JELLY_BEAN_MR1 is the handler exposed; on older versions the page gets no
        // bridge object. The page sees it under the name from methodName().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }

    override fun onClick(v: View?) {
        if (v == close) {
            close()
        }
        if (v == this@BaseWebViewDialog.back) {
            LogUtils.d(TAG, "v == back")
            // Same choice as onBackPressed: by default the page handles back through the bridge,
            // and native goBack is used only when canGoBack() is false.
            if (canGoBack()) {
                onPreBack()
            } else {
                this@BaseWebViewDialog.webView?.goBack()
            }
        }
        if(v == homepage){
            LogUtils.d(BaseWebActivity.TAG, "v == homepage")
            // The flag makes the page loaded by homepage() the root, so onPageFinished then finds
            // no history and hides the back button.
            this@BaseWebViewDialog.needClearHistory = true
            this@BaseWebViewDialog.onSetHomePageHidden(true)
            homepage()
        }
        if (v == reloadOp) {
            this@BaseWebViewDialog.needClearHistory = true
            this@BaseWebViewDialog.reLoad()
        }
    }

    /**
     * Moved to the UI thread because dismissing the dialog must happen there; nothing runs if host
     * is null.
     */
    override fun onCloseView() {
        LogUtils.i(TAG, "onCloseView")
        host?.runOnUiThread {
            close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "TSHybridWebViewController onCreate")
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_web)
        // On R and later the system bars are hidden through the insets controller; from KITKAT up
        // to R the full-screen flags are set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.window?.decorView?.windowInsetsController?.hide(WindowInsets.Type.systemBars())
            } else {
                this.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
            }

            //系统栏重新显示后延迟恢复全屏标志
            try {
                window ?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
                    if (visibility == 0) {
                        window?.decorView?.let{
                            it.postDelayed({ window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_FULLSCREEN }, 1000)
                        }
                    }
                }
            } catch (ignore: Throwable) {
            }

        }
        // The top bar is sized to the notch height (or one dp) so the header sits below the
        // cut-out.
        val topBarView = findViewById<View>(R.id.view_top_bar)
        val params = topBarView.layoutParams
        params.height = getTopHeight()
        topBarView.layoutParams = params
        commonHeaders["x-ops-jsbridge-version"] = Constant.X_OPS_JSBRIDGE_VERSION
        init()
        initJsHandler()
        // Registered after the bridge exists, so events that reach onReceive can drive the loaded
        // page.
        EventHub.register("ACTION_TSH_NOTIFICATION",this)
        EventHub.register("ACTION_PANEL_CLOSE",this)

        keyboardUtils = KeyboardUtils(host)
        keyboardUtils!!.addOnSoftKeyBoardVisibleListener(object : KeyboardUtils.KeyboardListener {
            override fun onKeyboardVisible(isVisible: Boolean, height: Int) {
                this@BaseWebViewDialog.jsHandler?.onKeyboardVisible(isVisible,height)
            }
        })
    }

    /**
     * Returning true sends back presses and back taps to the page through onPreBack.
     */
    open fun canGoBack(): Boolean {
        return true
    }

    /**
     * A dialog gets no onDestroy of its own; a dismissed one leaves EventHub here, so it no
     * longer takes pushes.
     */
    override fun onStop() {
        super.onStop()
        onDestroy()
    }

    /**
     * After webView is set to null, later bridge and event callbacks that use webView?. do
     * nothing.
     */
    open fun onDestroy() {
        EventHub.unRegister("ACTION_TSH_NOTIFICATION",this@BaseWebViewDialog);
        EventHub.unRegister("ACTION_PANEL_CLOSE",this@BaseWebViewDialog)
        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        webView?.loadUrl("about:blank")

        webView = null
    }

    open fun onPreBack() {
        LogUtils.d(TAG, "onPreBack")
        jsHandler?.goBack()
    }

    /**
     * 关闭前的准备
     */
    open fun onPreClose() {
        // Chat list and upload state are cleared, the bridge is told, and then
        // ACTION_MODULE_PRE_CLOSE carries this module's name to other listeners.
        jsHandler?.clearChatList()
        UploadFileManager.sharedInstance().clear()

        jsHandler?.onClose()

        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", getModuleName() )

    }

    /**
     * A value of 0 or 100 or more hides the bar, but the value is still applied first; values in
     * between only move the bar and do not make it visible.
     */
    override fun onProgress(newProgress: Int) {
        host?.runOnUiThread {
            progress?.progress = newProgress
            if (newProgress == 0 || newProgress >= 100) {
                progress?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true on every path. A notification calls confirmNewReply with data quoted as a JS
     * string (a null data becomes the text "null"); a panel close is acted on only when data
     * equals this dialog's module name.
     */
    override fun onReceive(eventName: String, data: String?): Boolean {
        LogUtils.d(BaseWebActivity.TAG, "onReceive Event:$eventName")
        if ("ACTION_TSH_NOTIFICATION".equals(eventName)) {
            host?.runOnUiThread {
                this@BaseWebViewDialog.webView?.loadUrl("javascript:confirmNewReply(" + JSONObject.quote(data ?: "null") + ")")
            }
            return true
        } else if ("ACTION_PANEL_CLOSE".equals(eventName)&& getModuleName() == data ) {
            host?.runOnUiThread {
                this@BaseWebViewDialog.onCloseView()
            }
        }
        return true
    }

    /**
     * When hidden, back becomes GONE if the home button is visible, otherwise INVISIBLE so it
     * keeps its space. Example: home visible, then onSetBackHidden(true) gives back GONE;
     * onSetHomePageHidden(true) then hides home and turns back from GONE to INVISIBLE.
     */
    fun onSetBackHidden(isHidden: Boolean) {
        if (isHidden) {
            if(null != this@BaseWebViewDialog.homepage) {
                if (View.VISIBLE == this@BaseWebViewDialog.homepage?.visibility) {
                    this@BaseWebViewDialog.back?.visibility = View.GONE
                } else {
                    this@BaseWebViewDialog.back?.visibility = View.INVISIBLE
                }
            }else{
                this@BaseWebViewDialog.back?.visibility = View.INVISIBLE
            }
        } else {
            this@BaseWebViewDialog.back?.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps back's space rule in step with onSetBackHidden: hiding home turns a GONE back into
     * INVISIBLE, and showing home turns an INVISIBLE back into GONE; a VISIBLE back is left alone.
     */
    override  fun onSetHomePageHidden(isHidden: Boolean) {
        if (isHidden) {
            this@BaseWebViewDialog.homepage?.visibility = View.GONE
            if (View.GONE == this@BaseWebViewDialog.back?.visibility) {
                this@BaseWebViewDialog.back?.visibility = View.INVISIBLE
            }
        } else {
            this@BaseWebViewDialog.homepage?.visibility = View.VISIBLE
            if(View.INVISIBLE == this@BaseWebViewDialog.back?.visibility){
                this@BaseWebViewDialog.back?.visibility = View.GONE
            }
        }
    }

    /**
     * Each parseColor call has its own catch, so a bad colour string is logged and the header and
     * top bar are each left unchanged; a null colour does nothing.
     */
    override fun onSetNavBarBackGround(color: String?) {
        host?.runOnUiThread {
            if (null != color) {
                val headerLayout = findViewById<RelativeLayout>(R.id.rl_header)
                try {
                    headerLayout.setBackgroundColor(Color.parseColor(color))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
                val topBarView = findViewById<View>(R.id.view_top_bar)
                try {
                    topBarView.setBackgroundColor(Color.parseColor(color))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            }
        }
    }


    override fun onSetTitle(title: String?) {
        host?.runOnUiThread {
            if (null != title && null != this@BaseWebViewDialog.titleView) {
                this@BaseWebViewDialog.titleView?.text = title
            }
        }
    }

    /**
     * The null check keeps a non-null Activity for the lambda. "TSH" opens the hybrid dialog
     * singleton or the ticket service panel, depending on RunningTimeConfiguration; "LiveChat"
     * opens live chat; any other target is ignored.
     */
    override fun onTurnTo(target: String?, mode: Int) {
        val hostActivity = host
        if(null == hostActivity){
            LogUtils.e(TAG,"host activity is null.")
            return
        }
        host?.runOnUiThread {
            if (null != target) {
                if ("TSH".equals(target)) {
                    if (RunningTimeConfiguration.getInstance().isTSHDialogModel) {
                        TSHybridDialogSingleton.get().showPanel(hostActivity)
                    } else {
                        OperationsSDK.sharedInstance().ticketService().showPanel(hostActivity)
                    }
                } else if ("LiveChat".equals(target)) {
                    OperationsSDK.sharedInstance().liveChat().showPanel(hostActivity)
                }
            }
        }
    }


    /**
     * Uses the same notch-based height as the top bar, so content placed with it clears the
     * cut-out.
     */
    fun setViewPaddingTop(view: View) {
        view.setPadding(view.paddingLeft, getTopHeight(), view.paddingRight, view.paddingBottom)
    }

    /**
     * Hidden means INVISIBLE and also not clickable, so the header layout does not move and taps
     * are ignored.
     */
    override fun setNavBarCloseButton(hidden: Boolean) {
        host?.runOnUiThread {
            this@BaseWebViewDialog.close?.let{
                if (hidden) {
                    it.visibility = View.INVISIBLE
                    it.isClickable = false
                } else {
                    it.visibility = View.VISIBLE
                    it.isClickable = true
                }
            }
        }
    }

    open fun setConfig(config: Config) {
        this@BaseWebViewDialog.config = config
    }

    fun setHostActivity(hostActivity: Activity) {
        host = hostActivity
    }

    /**
     * Error view and WebView are shown one at a time; reloading through reLoad() is left to the
     * subclass.
     */
    fun showErrorView() {
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    abstract fun load()

    abstract fun homepage()

    abstract fun reLoad()


}
