/*
 * Plain holder for an uploaded resource, filled through its setters.
 * ResourceUploadListener.onSuccess receives it next to the task that produced it.
 * ResourceDownloadListener identifies downloads by a download key of this kind.
 */
package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.bean.OPSUploadType;

/**
 * An uploaded resource: its type, id, and the key that downloads it.
 */
public class OPSResource {
    private OPSUploadType type;
    private String resourceId;
    private String downloadKey;

    public OPSUploadType getType() {
        return type;
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }
}
