package com.garbelix.operations.base

import com.garbelix.operations.service.upload.UploadTask
import com.garbelix.operations.utils.LogUtils

class OnFinishedAction(
    val owner: UploadStateTaskListenerImpl,
    val uploadTask: UploadTask
) : () -> Unit {
    /**
     * Reports one task's result to the page for its item and task id, then logs it. The value
     * logged as currentItemId is the task id.
     */
    override fun invoke() {
        val js = this.owner.uploadJs.showResult(
            this.uploadTask.itemId(),
            this.uploadTask.id(),
            this.uploadTask.result()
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
