package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.bean.OPSUploadType;

public class OPSResource {
    private OPSUploadType type;
    private String resourceId;
    private String downloadKey;

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }
}
