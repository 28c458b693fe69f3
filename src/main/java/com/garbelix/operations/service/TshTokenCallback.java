/*
 * Receives the TSH upload token and starts the file uploads, wrapping the task's listener so every
 * later event passes the done check.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.bean.UploadTokenResult;
import com.garbelix.operations.utils.LogUtils;

class TshTokenCallback implements OnGetUploadTokenResultCallback {
    final TshUploadTask task;

    TshTokenCallback(TshUploadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(GPCException e, UploadTokenResult tokenResult) {
        // This one wrapper is shared by all files uploadFile starts.
        UploadResourceService.OnUploadResourceListener listener = new TshResultListener(this);
        if (e.isOccurred()) {
            LogUtils.e("UploadResourceService", "", e);
            listener.onFailure(e);
            return;
        }
        // Ten percent for the token; the upload paths resume at 40.
        float progress = 10;
        listener.onProgress(progress);
        task.owner.uploadFile(tokenResult, task.uploadFileInfoMap, task.folder, listener);
    }
}
