/*
 * First stage of a multipart upload. It holds everything the later stages need. Once the storage
 * service has created the multipart upload, it reports 50 percent and starts the part upload with
 * a MultipartPartCallback that carries the creation result.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.bean.CreateMutipartUploadResult;
import com.garbelix.operations.service.net.MultipartFormDataFile;

import java.io.InputStream;

class MultipartCreateCallback implements IStorageService.OnCreateMutipartUploadCallback {
    /**
     * The part and completion callbacks read these fields through their reference to this object.
     */
    final UploadResourceService owner;
    final UploadResourceService.OnUploadResourceListener listener;
    final String token;
    final long fileSize;
    final MultipartFormDataFile file;
    final InputStream stream;

    MultipartCreateCallback(UploadResourceService owner, UploadResourceService.OnUploadResourceListener listener, String token, long fileSize, MultipartFormDataFile file, InputStream stream) {
        this.owner = owner;
        this.listener = listener;
        this.token = token;
        this.fileSize = fileSize;
        this.file = file;
        this.stream = stream;
    }

    @Override
    public void onResult(GPCException e, CreateMutipartUploadResult value) {
        // No creation result exists to abort with, so unlike the later stages this failure is only
        // reported.
        if (e.isOccurred()) {
            listener.onFailure(e);
            return;
        }
        float progress = 50;
        listener.onProgress(progress);
        owner.service.uploadMutipartPart(
                token,
                value,
                fileSize,
                file,
                stream,
                new MultipartPartCallback(this, value));
    }
}
