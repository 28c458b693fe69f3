package com.garbelix.operations.service.upload;

/**
 * Follows one upload task: its progress (0..100), then its end, success or failure, once.
 */
public interface UploadStateTaskListener {
    /**
     * A cancelled task skips both calls.
     */
    void onProgress(UploadTask task, float progress);

    void onFinished(UploadTask task);
}
