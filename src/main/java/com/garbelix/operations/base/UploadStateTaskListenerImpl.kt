package com.garbelix.operations.base

import com.garbelix.operations.service.upload.UploadStateTaskListener
import com.garbelix.operations.service.upload.UploadTask

/**
 * Shows one upload's progress and result in the page through its upload script object.
 */
class UploadStateTaskListenerImpl(
    val impl: JavaScriptHandlerImpl,
    val uploadJs: JavascriptCreater.UploadJavascript
) : UploadStateTaskListener {

    override fun onProgress(task: UploadTask, progress: Float) {
        // Each update goes to the page through the WebView, so it is posted to the UI thread.
        impl.runOnUiThread { impl.loadUrl(uploadJs.showLoading(task.itemId(), task.id(), progress)) }
    }

    override fun onFinished(task: UploadTask) {
        // The finished state is also applied on the UI thread.
        impl.runOnUiThread(OnFinishedAction(this, task))
    }
}
