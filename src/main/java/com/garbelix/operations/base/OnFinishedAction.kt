package com.garbelix.operations.base

import com.garbelix.operations.service.upload.UploadTask
import com.garbelix.operations.utils.LogUtils

class OnFinishedAction(
    val owner: UploadStateTaskListenerImpl,
    val uploadTask: UploadTask
) : () -> Unit {
    /**
     * Reports one task's result to the page as showResult(<the result as a JSON object>,
     * '<task id>', '0'), the task id being the one that prepare and showLoading named; then logs
     * it. The value logged as currentItemId is the task id.
     */
    override fun invoke() {
        val js = this.owner.uploadJs.showResult(
            this.uploadTask.result(),
            this.uploadTask.itemId(),
            this.uploadTask.id()
        )
        this.owner.impl.loadUrl(js)
        LogUtils.i(
            JavaScriptHandlerImpl.TAG, "onFinished taskState.result:"
                    + this.uploadTask.result()
        )
        LogUtils.d(
            JavaScriptHandlerImpl.TAG,
            "onFinished taskState.currentItemId:" + this.uploadTask.id()
        )
    }
}
