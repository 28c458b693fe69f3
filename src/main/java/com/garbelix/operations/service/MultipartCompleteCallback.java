/*
 * Final stage of a multipart upload. On failure it aborts the multipart upload created earlier and
 * reports the error. On success it reports 100 percent and finishes with the value the storage
 * service returned.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.utils.LogUtils;

class MultipartCompleteCallback implements IStorageService.OnUploadCallback{
    private final MultipartPartCallback partCallback;

    MultipartCompleteCallback(MultipartPartCallback partCallback) {
        this.partCallback = partCallback;
    }

    /**
     * Completion progress is ignored; the jump to 100 happens only on success in onResult.
     */
    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onResult(GPCException e, String value) {
        if (e.isOccurred()) {
            partCallback.createCallback.owner.abortMutipartPart(partCallback.createCallback.token,
                    partCallback.createResult);
            partCallback.createCallback.listener.onFailure(e);
            return;
        }
        partCallback.createCallback.listener.onProgress(100);
        LogUtils.i("UploadResourceService", "completeMutipartPart finish");
        partCallback.createCallback.listener.onFinished(value);
    }
}
