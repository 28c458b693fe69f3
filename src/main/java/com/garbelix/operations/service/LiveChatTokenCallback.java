/*
 * Receives the live chat upload token and starts uploading the task's files, wrapping the task's
 * listener so every later event is checked against the done state.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.bean.UploadTokenResult;
import com.garbelix.operations.utils.LogUtils;

class LiveChatTokenCallback implements OnGetUploadTokenResultCallback {
    final LiveChatUploadTask task;

    LiveChatTokenCallback(LiveChatUploadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(GPCException e, UploadTokenResult tokenResult) {
        // The same wrapper is passed to every file upload started below.
        UploadResourceService.OnUploadResourceListener listener = new LiveChatResultListener(this);
        if (e.isOccurred()) {
            LogUtils.e("UploadResourceService", "", e);
            listener.onFailure(e);
            return;
        }
        // Ten percent for the token step; the upload paths continue from 40.
        float progress = 10;
        listener.onProgress(progress);
        task.owner.uploadFile(tokenResult, task.uploadFileInfoMap, task.folder, listener);
    }
}
