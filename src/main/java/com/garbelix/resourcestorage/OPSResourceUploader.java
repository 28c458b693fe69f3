package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.listener.ResourceUploadListener;

/**
 * An uploader the game got from OPSResourceStorage.getUploader: the photos picked for its key are
 * uploaded, and the listener follows them.
 */
public interface OPSResourceUploader {
    /**
     * The listener gets each task's progress, its success or failure, and a cancel when nothing
     * was picked.
     */
    void setResourceUploadListener(ResourceUploadListener listener);
}
