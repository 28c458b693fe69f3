/*
 * Contract for downloading a resource by its download key to a file path, with progress and
 * outcome reported through a listener.
 */
package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.listener.ResourceDownloadListener;

public interface OPSResourceDownloader {
    void setResourceDownloadListener(ResourceDownloadListener resourceDownloadListener);

    void start(String downloadKey, String filePath);
}
