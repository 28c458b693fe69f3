/*
 * Wraps the upload id parsed from a multipart-create reply. Only create builds it, so every
 * instance holds a string read from upload_id.
 */
package com.garbelix.operations.service.bean;

import org.json.JSONObject;

public class CreateMutipartUploadResult {

    private final String uploadId;

    private CreateMutipartUploadResult(String uploadId) {
        this.uploadId = uploadId;
    }

    /**
     * Null when the data has no upload_id.
     */
    public static CreateMutipartUploadResult create(String dataJson) {
        try {
            // Any failure returns null instead of throwing, including null input, non-object JSON,
            // a missing key or an upload_id that is not a string.
            return new CreateMutipartUploadResult(new JSONObject(dataJson).getString("upload_id"));
        } catch (Exception e) {
            return null;
        }
    }

    public String getUploadId() {
        return uploadId;
    }
}
