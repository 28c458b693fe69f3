/*
 * Gives the live chat flow a listener that checks the owning service's taskIsDone() before each
 * event. That method reads only the future most recently submitted on the service, so a newer
 * upload on the same instance affects this one. Cancelling makes isDone() true, so everything
 * after a cancel is dropped. Dropped events leave only a debug log.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.utils.LogUtils;

// Forwards callbacks to the caller's listener unless the upload task has already finished
class LiveChatResultListener implements UploadResourceService.OnUploadResourceListener {
    /**
     * Gives access to the task's owner and the caller's listener, read anew on every call.
     */
    private final LiveChatTokenCallback tokenCallback;

    LiveChatResultListener(LiveChatTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onProgress(float progress) {
        if (tokenCallback.task.owner.taskIsDone()) {
            LogUtils.d("UploadResourceService", "onProgress&Task Done");
            return;
        }
        tokenCallback.task.listener.onProgress(progress);
    }

    @Override
    public void onFinished(String bucketKey) {
        if (tokenCallback.task.owner.taskIsDone()) {
            LogUtils.d("UploadResourceService", "onFinished&Task Done");
            return;
        }
        tokenCallback.task.listener.onFinished(bucketKey);
    }

    @Override
    public void onFailure(GPCException e) {
        if (tokenCallback.task.owner.taskIsDone()) {
            LogUtils.d("UploadResourceService", "onFailure&Task Done");
            return;
        }
        tokenCallback.task.listener.onFailure(e);
    }

    @Override
    public void onFileException(GPCException e) {
        if (tokenCallback.task.owner.taskIsDone()) {
            LogUtils.d("UploadResourceService", "onFileException&Task Done");
            return;
        }
        tokenCallback.task.listener.onFileException(e);
    }
}
