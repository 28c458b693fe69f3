/*
 * Connects a page in a WebView to native features: the page's script calls the
 * @JavascriptInterface methods to open pickers, view or cancel uploads, share, send mail, change
 * navigation, reach customer service and buy products, and native code answers by building script
 * strings with JavascriptCreater and running them through loadUrl. Uploads cross several calls:
 * openImagePicker or openMediaPicker stores the item id, the host then forwards onActivityResult,
 * and that turns the picked files into UploadFileInfoJ entries tagged with the stored item id and
 * the channelIdentify the page set. UploadFileManager uploads them, with one listener per file.
 * Because bridge methods run on a WebView thread rather than the UI thread, callbacks that touch
 * the view go through runOnUiThread.
 */
package com.garbelix.operations.base

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.core.app.ActivityCompat

import com.garbelix.operations.base.picker.PickerManager
import com.garbelix.operations.compact.OperationsCompatProxy
import com.garbelix.operations.migrate.error.GPCException
import com.garbelix.operations.migrate.utils.modules.ModulesManager
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.CSServiceImpl
import com.garbelix.operations.service.ICSService
import com.garbelix.operations.service.OnGotoForwardResultCallback
import com.garbelix.operations.service.bean.GotoForwardResult
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.service.upload.UploadStateTaskListener
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.EmailUtils
import com.garbelix.operations.utils.LogUtils
import com.garbelix.operations.utils.gotoAppPermissionSettingPage
import com.garbelix.operations.utils.getAppName
import com.garbelix.operations.utils.ShareUtils
import com.garbelix.operations.utils.WebViewUtils
import com.garbelix.photoselector.model.PhotoModel

import java.net.URLDecoder

import org.json.JSONArray

/**
 * Holds the activity for dialogs, permission requests and UI-thread posting; isIntentModel is used
 * only to build the PickerManager.
 */
class JavaScriptHandlerImpl(
    val activity: Activity,
    val webView: WebView,
    val operationListener: IJavaScriptOperationListener,
    val isIntentModel: Boolean
) : IJavaScriptHandler {
    /**
     * Defaults to 9 and is reset to 9 whenever the page asks for a limit of 0.
     */
    var currentLimitCount = 9
    /**
     * Written by both picker calls and read later by onActivityResult, so a second picker call
     * made before the first result arrives retags that result with the newer item id.
     */
    var currentItemId: String = ""

    /**
     * Empty until the page calls setChannelIdentify; its value at result time is copied into every
     * upload entry.
     */
    private var channelIdentify = ""
    /**
     * Gets the activity and permission results forwarded from onActivityResult and
     * onRequestPermissionsResult.
     */
    var pickerManager: PickerManager = PickerManager(isIntentModel, activity)

    override fun handler() {}

    override fun methodName(): String {
        return "gpc"
    }

    override fun stub() {}

    /**
     * open image picker
     */
    @JavascriptInterface
    fun openImagePicker(maximumOfImage: Int, itemId: String) {
        LogUtils.d(TAG, "openImagePicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "currentItemId:$itemId")
        // Only 0 is replaced: a limit of 3 stays 3, 0 becomes 9, and a negative number passes
        // through unchanged.
        this.currentLimitCount = maximumOfImage
        if (currentLimitCount == 0) {
            this.currentLimitCount = 9
        }
        this.currentItemId = itemId
        // The configuration slot is left empty here; openMediaPicker passes the page's
        // configuration in that position.
        pickerManager.pickupImage(currentLimitCount, this.currentItemId, "")
    }

    /**
     * open media picker
     */
    @JavascriptInterface
    fun openMediaPicker(maximumOfImage: Int, itemId: String, configuration: String) {
        LogUtils.i(TAG, "openMediaPicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "itemId:$itemId")
        LogUtils.d(TAG, "configuration:$configuration")
        // The same 0-to-9 rule as openImagePicker applies.
        this.currentLimitCount = maximumOfImage
        if (currentLimitCount == 0) {
            this.currentLimitCount = 9
        }
        this.currentItemId = itemId
        pickerManager.pickupMedia(currentLimitCount, this.currentItemId, configuration)
    }

    @JavascriptInterface
    fun openImageViewer(itemId: String, taskId: String, url: String) {
        val uploadFileIds = ArrayList<String>()
        val uploadFileLocalIds = ArrayList<Long>()
        // The viewer opens only while UploadFileManager still returns a non-empty file for taskId;
        // if it returns empty, nothing is shown and the page gets no reply.
        val fileUrl = UploadFileManager.sharedInstance().getUploadingFile(taskId)
        val fileId = UploadFileManager.sharedInstance().getUploadingFileId(taskId)
        if (!TextUtils.isEmpty(fileUrl)) {
            uploadFileIds.add(fileUrl)
            uploadFileLocalIds.add(fileId)
            ImageViewer.show(activity, uploadFileIds, uploadFileLocalIds)
        }
    }

    /**
     * upload image
     */
    fun createUploadImgJavascript(): JavascriptCreater.UploadJavascript {
        return JavascriptCreater.UploadImg()
    }

    fun createUploadMediaJavascript(): JavascriptCreater.UploadJavascript {
        return JavascriptCreater.UploadMedia()
    }

    /**
     * Expected to be called by the host activity with its own result arguments; any result the
     * picker does not turn into photo models ends the method without running any script.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val pickResult = pickerManager.onActivityResult(requestCode, resultCode, data)
        // A type of exactly "image" selects the image script builder; any other type selects the
        // media builder.
        val uploadJs: JavascriptCreater.UploadJavascript? = if (pickResult != null
            && pickResult.photoModels != null
        ) {
            val type = pickResult.type
            if ("image" == type) createUploadImgJavascript() else createUploadMediaJavascript()
        } else {
            null
        }
        if (null == uploadJs || null == pickResult?.photoModels) return

        val photoModels = pickResult.photoModels

        val fileBeans = ArrayList<UploadFileInfoJ>()
        val taskStateListeners = ArrayList<UploadStateTaskListener>()
        val iterator: Iterator<PhotoModel> = photoModels.iterator()
        while (iterator.hasNext()) {
            val image = iterator.next()
            // Inside apply, hashCode() belongs to the new UploadFileInfoJ. Masking with 0x7FFFFFFF
            // clears the sign bit so the prefix is never negative: a hash of -5 becomes
            // 2147483643, and with image "a.jpg" the uploadId is "2147483643a.jpg".
            val uploadFileInfoJ = UploadFileInfoJ(image).apply {
                moduleName = operationListener.getModuleName()
                channelIdentify = this@JavaScriptHandlerImpl.channelIdentify
                itemId = currentItemId
                uploadId = "${hashCode().and(0x7FFFFFFF)}${image.getName()}"
            }
            fileBeans.add(uploadFileInfoJ)
            // Each file gets its own listener, and every listener shares the same script builder,
            // so progress and results are reported with the builder matching the picked type.
            taskStateListeners.add(createUploadStateTaskListener(uploadJs))
        }

        // The page learns how many files arrived before any upload begins.
        val limitJS = uploadJs.checkLimitNum(currentItemId, fileBeans.size)
        loadUrl(limitJS)

        // Only the "LiveChat" module gets a prepare call listing the comma-joined upload ids
        // before the uploads start.
        if ("LiveChat" == operationListener.getModuleName()) {
            val uploadId = prepardUpload(fileBeans)
            val js = uploadJs.prepare(currentItemId, uploadId)
            loadUrl(js)
        }

        // Started last, so the limit and prepare scripts are already sent when the listeners begin
        // reporting.
        UploadFileManager.sharedInstance()
            .uploadFile(activity, fileBeans, taskStateListeners)
    }

    /**
     * Joins the upload ids with commas in list order, for example "1a.jpg" and "2b.png" become
     * "1a.jpg,2b.png"; an empty list returns null.
     */
    fun prepardUpload(fileBeans: ArrayList<UploadFileInfoJ>): String? {
        var result: String? = null
        for (file in fileBeans) {
            if (result != null) result += "," + file.uploadId else result = "${file.uploadId}"
        }
        return result
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        pickerManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Returns false at the first denied entry; an empty array returns true.
     */
    fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    fun createUploadStateTaskListener(uploadJs: JavascriptCreater.UploadJavascript): UploadStateTaskListener {
        // The listener keeps this handler and the script builder so that the finishing action can
        // build the result script and run it through loadUrl.
        return UploadStateTaskListenerImpl(this, uploadJs)
    }

    fun getChannelIdentify(): String {
        return channelIdentify
    }

    @JavascriptInterface
    fun shareImage(imageURL: String) {
        try {
            LogUtils.d(TAG, "shareImage:$imageURL")
            // Decoding only feeds the log; the share module still gets the raw, still-encoded URL.
            // A malformed encoding logs null and the share goes on.
            LogUtils.d(TAG, "shareImage decode url:${runCatching { URLDecoder.decode(imageURL, "utf-8") }.getOrNull()}")
            ModulesManager.shareModule().shareImage(imageURL)
        } catch (e: Exception) {
            // Any failure in the share module is only logged; the page is not told.
            LogUtils.e(TAG, e.message)
        }
    }

    /**
     * WebView open URL
     */
    @JavascriptInterface
    fun openNativeWeb(url: String?) {
        LogUtils.i(TAG, "web(Javascript) url:$url")
        // The URL is passed on as received, null included.
        WebViewUtils.showURL(activity, url)
    }

    /**
     * Turn to the page of the given type
     */
    @JavascriptInterface
    fun turnTo(type: String) {
        // Uses mode 0 by default.
        turnTo(type, 0)
    }

    /**
     * Turn to the page of the given type and mode
     */
    @JavascriptInterface
    fun turnTo(type: String, mode: Int) {
        LogUtils.i(TAG, "turnTo:$type, mode:$mode")
        // The listener is called directly on the bridge thread, unlike setNavBarBackGround, which
        // posts its work to the UI thread.
        operationListener.onTurnTo(type, mode)
    }

    @JavascriptInterface
    fun setTitle(title: String?) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:$title")
        operationListener.onSetTitle(title)
    }

    @JavascriptInterface
    fun setNavBarCloseButton(isHidden: Boolean) {
        LogUtils.i(TAG, "setNavBarCloseButton:$isHidden")
        operationListener.setNavBarCloseButton(isHidden)
    }

    @JavascriptInterface
    fun setNavBarBackGround(color: String?) {
        LogUtils.i(TAG, "setNavBarBackGround:$color")
        runOnUiThread({ operationListener.onSetNavBarBackGround(color) })
    }

    @JavascriptInterface
    fun turnCustomService() {
        LogUtils.i(TAG, "turnCustomService")
        // Without a proxy the method returns before any progress is reported.
        if (null == CompatProxyManager.sharedInstance().proxy) {
            LogUtils.e(TAG, "proxy is null")
            return
        }
        // Progress goes 10 on start, 30 when the token callback fires, 70 when the forward result
        // arrives and 100 after navigating. Any failure resets it to 0, and a null result with no
        // exception leaves it at 70.
        operationListener.onProgress(10)
        val proxy = CompatProxyManager.sharedInstance().proxy
        proxy.getSSOTokenForWeb(object : OperationsCompatProxy.GetWebSSOTokenListener {
            override fun onComplete(message: String?, token: String?) {
                operationListener.onProgress(30)
                // A null or empty token counts as failure even when a message is present.
                if (TextUtils.isEmpty(token)) {
                    LogUtils.e(TAG, "get web sso token error.$message")
                    operationListener.onProgress(0)
                } else {
                    LogUtils.d(TAG, "CSService gotoForward")
                    val service: ICSService = CSServiceImpl()
                    service.gotoForward(
                        proxy.getGameId(),
                        token,
                        object : OnGotoForwardResultCallback {
                            override fun onResult(
                                exception: GPCException,
                                result: GotoForwardResult?
                            ) {
                                operationListener.onProgress(70)
                                if (exception.isOccurred()) {
                                    LogUtils.e(TAG, "", exception)
                                    operationListener.onProgress(0)
                                } else {
                                    if (null != result) {
                                        // Navigates through the same path as the page's own
                                        // turnTo, using the type and mode chosen by the service.
                                        turnTo(result.type, result.mode)
                                        operationListener.onProgress(100)
                                    }
                                }
                            }
                        })
                }
            }
        })
    }

    @JavascriptInterface
    fun share(title: String?, content: String?, imageURL: String?, extra: String?) {
        LogUtils.i(
            TAG,
            "share(Javascript) title:$title, content:$content, imageURL:$imageURL, extra:$extra"
        )
        ShareUtils.share(activity, title, content, imageURL)
    }

    @JavascriptInterface
    fun sendMail(title: String?, to: String?, content: String?, extra: String?) {
        LogUtils.i(
            TAG,
            "sendMail(Javascript) title:$title, content:$content, to:$to, extra:$extra"
        )
        EmailUtils.sendEmailWithAllApps(
            activity,
            title,
            to,
            content
        )
    }

    /**
     * Runs the script in the WebView
     *
     * @param js script to run
     */
    fun loadUrl(js: String) {
        // evaluateJavascript exists only from API 19; older versions fall back to loadUrl with the
        // same string. WebView calls belong on the UI thread, which is why the payment and
        // keyboard callbacks wrap this call in runOnUiThread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView?.evaluateJavascript(js, null)
        } else {
            webView?.loadUrl(js)
        }
    }

    /**
     * OS BACK key
     */
    fun goBack() {
        // Asks the page to step back in its own history instead of letting native code move the
        // WebView.
        val js = JavascriptCreater.localHistoryGoBack()
        loadUrl(js)
    }

    fun onClose() {
        val js = JavascriptCreater.onClose()
        loadUrl(js)
    }

    fun onKeyboardVisible(visible: Boolean, height: Int) {
        LogUtils.d(TAG, "onKeyboardVisible:$visible, $height")
        // Only the height reaches the page script; the visible flag is written to the log.
        runOnUiThread({
            val js = JavascriptCreater.Keyboard.displayHeight(height)
            loadUrl(js)
        })
    }

    /**
     * Close View
     */
    @JavascriptInterface
    fun closeView() {
        LogUtils.i(TAG, "closeView")
        operationListener.onCloseView()
    }

    /**
     * Scrolls the WebView to the top
     */
    fun scrollToTop() {
        val js = JavascriptCreater.webViewScrollToTop()
        loadUrl(js)
    }

    /**
     * Clear chat list
     */
    fun clearChatList() {
        val js = JavascriptCreater.chatListClear()
        loadUrl(js)
    }

    @JavascriptInterface
    fun loadPayItems() {
        // The products come back later through onQueried, not as a return value.
        operationListener.onQueryProducts()
    }

    @JavascriptInterface
    fun buyItem(productId: String, num: String) {
        // The quantity is passed on as the string the page sent; the outcome returns through the
        // onTransactionPurchase and failure callbacks.
        operationListener.onRepay(productId, num)
    }

    // region Service: Web Recharge Callbacks

    fun onQueried(resultCode: Int, productArray: JSONArray) {
        runOnUiThread({
            LogUtils.i(TAG, "productArray:$productArray")
            // resultCode and the product array are passed to the page script unchanged.
            val js = JavascriptCreater.Repayment.payItemsLoadCallback(resultCode, productArray)
            loadUrl(js)
        })
    }

    fun onGatewayFailed() {
        // Reports code 100203 together with a fixed text.
        LogUtils.i(TAG, "onGatewayFailed:" + GATEWAY_FAILED)
        runOnUiThread({
            val js =
                JavascriptCreater.Repayment.payFailedCallback(GATEWAY_FAILED, "GatewayFailed")
            loadUrl(js)
        })
    }

    fun onRepaymentFailed() {
        // Reports code 100201 together with a fixed text.
        LogUtils.i(TAG, "onRepaymentFailed:" + REPAYMENT_FAILED)
        runOnUiThread({
            val js =
                JavascriptCreater.Repayment.payFailedCallback(REPAYMENT_FAILED, "Repayment Failed")
            loadUrl(js)
        })
    }

    @JavascriptInterface
    fun setChannelIdentify(id: String?) {
        LogUtils.i(TAG, "setChannelIdentify(Javascript) id:$id")
        // Null becomes an empty string, which later uploads then carry as their channel.
        channelIdentify = id ?: ""
    }


    @JavascriptInterface
    fun setHomePageHidden(hidden: String?) {
        LogUtils.i(TAG, "setHomePageHidden:$hidden")
        runOnUiThread {
            try {
                (if (TextUtils.isEmpty(hidden)) return@runOnUiThread else "true" == hidden).also {
                    operationListener.onSetHomePageHidden(
                        it
                    )
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }
    }

    @JavascriptInterface
    fun deleteImage(itemId: String, taskId: String) {
        LogUtils.i(TAG, "deleteImage")
        // Cancels by task id alone.
        UploadFileManager.sharedInstance().cancel(taskId)
    }

    /**
     * SDK, transaction regard transaction is successfully completed.
     */
    fun onTransactionPurchaseFinished() {
        LogUtils.i(TAG, "onTransactionPurchaseFinished")
        runOnUiThread({
            val js = JavascriptCreater.Repayment.paySuccessCallback()
            loadUrl(js)
        })
    }

    fun onTransactionPurchasePurchased() {}

    fun onTransactionPurchasePurchasing() {}

    /**
     * SDK, transaction regard transaction is error.
     */
    fun onTransactionPurchaseFailed(resultCode: Int) {
        // The SDK's result code goes to the page unchanged, with a fixed text.
        LogUtils.d(TAG, "onTransactionPurchaseFailed:$resultCode")
        runOnUiThread({
            val js =
                JavascriptCreater.Repayment.payFailedCallback(
                    resultCode,
                    "Transaction Purchase Failed"
                )
            loadUrl(js)
        })
    }

    fun requestPermissionsOrTip() {
        // shouldShowRequestPermissionRationale is false before the first request and also after
        // "don't ask again", which leads to the request dialog. It is true after a plain denial,
        // which leads to the settings dialog.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            showRequestPermissionsTipDialog()
        } else {
            showGotoPermissionsSettingsTipDialog()
        }
    }

    /**
     * permissions dialog tip
     */
    fun showRequestPermissionsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        val title =
            activity.getString(R.string.ops_a_request_permissions_dialog_title)
        // The title resource is used as a format string, and the app name is its one argument.
        val formatTitle = String.format(title, getAppName(activity))
        builder.setTitle(formatTitle)
        builder.setMessage(R.string.ops_a_request_permissions_dialog_message)
        builder.setNegativeButton(
            R.string.ops_a_request_permissions_dialog_cancel,
            DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
                if (null != dialog) {
                    dialog.dismiss()
                }
            })
        builder.setPositiveButton(
            R.string.ops_a_request_permissions_dialog_ok,
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                // The outcome reaches the activity's permission callback under request code 10002.
                activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS)
            })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * goto app permission setting page tip dialog
     */
    fun showGotoPermissionsSettingsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        val title =
            activity.getString(R.string.ops_a_request_permissions_tip_dialog_title)
        // Both the title and the message are formatted with the app name.
        val formatTitle = String.format(title, getAppName(activity))
        builder.setTitle(formatTitle)
        val message =
            activity.getString(R.string.ops_a_request_permissions_tip_dialog_message)
        val formatMessage = String.format(message, getAppName(activity))
        builder.setMessage(formatMessage)
        builder.setNegativeButton(
            R.string.ops_a_request_permissions_tip_dialog_know,
            DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
                if (null != dialog) {
                    dialog.dismiss()
                }
            })
        builder.setPositiveButton(
            R.string.ops_a_request_permissions_tip_dialog_go_setting,
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                gotoAppPermissionSettingPage(activity)
            })
        val dialog = builder.create()
        dialog.show()
    }

    fun runOnUiThread(runnable: () -> Unit) {
        // Activity.runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(runnable)
    }

    companion object {
        /**
         * OnFinishedAction also logs under this tag.
         */
        internal var TAG = "JavaScriptHandlerImpl"

        /**
         * Activity request code of PermissionAsk.
         */
        private var REQUEST_CODE_ASK_PERMISSIONS = 10002

        /**
         * USE WITH Javascript CallBack
         */
        // app store query failed
        const val QUERY_PRODUCTS_FAILED = 100102

        // app store query success
        const val QUERY_PRODUCTS_SUCCESS = 100101

        const val HAS_PROCESSING_ORDER = 100103

        // order is error.
        const val TRANSACTION_PURCHASE_FAILED = 100202

        // order is canceled
        const val TRANSACTION_PURCHASE_CANCEL = 100204

        // repayment failed
        private var REPAYMENT_FAILED = 100201

        // gateway failed
        private var GATEWAY_FAILED = 100203
    }
}
