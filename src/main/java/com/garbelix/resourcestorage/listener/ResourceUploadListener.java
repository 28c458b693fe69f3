package com.garbelix.resourcestorage.listener;

import com.garbelix.resourcestorage.OPSResource;
import com.garbelix.resourcestorage.OPSResourceTask;

public interface ResourceUploadListener {
    /**
     * Called as the task changes; progress is read from the task, as 0..1.
     */
    void onProgress(OPSResourceTask task);

    /**
     * resource holds the downloadKey that later fetches the upload.
     */
    void onSuccess(OPSResourceTask task, OPSResource resource);

    /**
     * errorCode is one of Constant.ResourceStorage's upload codes; the task is null when the pick
     * itself failed.
     */
    void onFailure(OPSResourceTask task, String errorCode);

    /**
     * The player picked nothing.
     */
    void onCancel();
}
