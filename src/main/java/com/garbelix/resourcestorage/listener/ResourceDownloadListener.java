package com.garbelix.resourcestorage.listener;

public interface ResourceDownloadListener {
    /**
     * Every callback carries the downloadKey, so one listener can follow several downloads.
     */
    void onProgress(String downloadKey, float progress);

    void onSuccess(String downloadKey, String filePath);

    /**
     * errorCode is one of Constant.ResourceStorage's download codes.
     */
    void onFailure(String downloadKey, String errorCode);
}
