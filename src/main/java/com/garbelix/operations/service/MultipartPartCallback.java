/*
 * Second stage of a multipart upload. It maps part progress into the 50 to 90 band. When the part
 * upload returns its list of part results, it passes them to the completion call; on failure it
 * aborts the multipart upload.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.bean.CreateMutipartUploadResult;
import com.garbelix.operations.service.bean.UploadOnePartResult;

import java.util.List;

class MultipartPartCallback implements IStorageService.OnUploadMutipartPartCallback{
    final MultipartCreateCallback createCallback;
    final CreateMutipartUploadResult createResult;

    MultipartPartCallback(MultipartCreateCallback createCallback, CreateMutipartUploadResult createResult) {
        this.createCallback = createCallback;
        this.createResult = createResult;
    }

    @Override
    public void onProgress(float p) {
        // For example, 25 becomes 60 and 100 becomes 90, leaving the final step to completion.
        createCallback.listener.onProgress(p * 0.4f + 50);
    }

    @Override
    public void onResult(GPCException e, List<UploadOnePartResult> listValue) {
        if (e.isOccurred()) {
            // The abort uses the kept creation result, so it names the same multipart upload that
            // was created.
            createCallback.owner.abortMutipartPart(createCallback.token, createResult);
            createCallback.listener.onFailure(e);
            return;
        }
        createCallback.owner.service.completeMutipartPart(createCallback.token,
                createResult,
                listValue,
                new MultipartCompleteCallback(this));
    }
}
