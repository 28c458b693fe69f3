/*
 * Contract for uploads. After getting a token, a caller either sends the file with directUpload or
 * runs a multipart upload. In a multipart upload, createMutipartUpload yields the upload id,
 * uploadMutipartPart sends parts and lists their results, and completeMutipartPart or
 * abortMutipartPart ends it. The token and the CreateMutipartUploadResult from the first step are
 * passed to each later step.
 */
package com.garbelix.operations.service;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.service.bean.CreateMutipartUploadResult;
import com.garbelix.operations.service.bean.UploadOnePartResult;
import com.garbelix.operations.service.bean.UploadTokenResult;
import com.garbelix.operations.service.net.MultipartFormDataFile;

import java.io.InputStream;
import java.util.List;

/**
 * Cloud-storage uploads: upload tokens per module, a direct upload, and the create / part /
 * complete / abort steps of a multipart upload. Every call blocks until its callback has run.
 */
public interface IStorageService {

    void createMutipartUpload(String token, String filename, String payload, OnCreateMutipartUploadCallback callback);

    /**
     * The total size is given separately from the file description, and the bytes come from the
     * open stream.
     */
    void uploadMutipartPart(String token, CreateMutipartUploadResult result, long fileSize,
                            MultipartFormDataFile file, InputStream stream, OnUploadMutipartPartCallback callback);

    /**
     * Takes the part list produced by uploadMutipartPart and reports a string value on success.
     */
    void completeMutipartPart(String token, CreateMutipartUploadResult result, List<UploadOnePartResult> parts, OnUploadCallback callback);

    void abortMutipartPart(String token, CreateMutipartUploadResult result, OnAbortMutipartUploadCallback callback);

    void directUpload(UploadTokenResult uploadTokenResult, MultipartFormDataFile file, String payload, InputStream stream, OnUploadCallback callback);

    void getLiveChatUploadToken(String userId, String ssoToken, OnGetUploadTokenResultCallback callback);

    void getTSHUploadToken(String userId, String ssoToken, OnGetUploadTokenResultCallback callback);

    void getCommunityUploadToken(String userId, String ssoToken, OnGetUploadTokenResultCallback callback);

    interface OnCreateMutipartUploadCallback {
        void onResult(GPCException e, CreateMutipartUploadResult value);
    }

    /**
     * Shared by directUpload and completeMutipartPart, so both report progress and a string result
     * the same way.
     */
    interface OnUploadCallback {
        void onProgress(float progress);

        void onResult(GPCException e, String value);
    }

    interface OnUploadMutipartPartCallback {
        void onProgress(float progress);

        void onResult(GPCException e, List<UploadOnePartResult> list);
    }

    interface OnAbortMutipartUploadCallback {
        void onResult(GPCException e);
    }
}
