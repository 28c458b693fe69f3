package com.garbelix.resourcestorage;

import com.garbelix.resourcestorage.bean.OPSResourceStatus;
import com.garbelix.resourcestorage.bean.OPSUploadType;

public class OPSResourceTask {
    private OPSUploadType type;
    private String localPath;
    private String id;
    private OPSResourceStatus status;
    private float progress;

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(OPSResourceStatus status) {
        this.status = status;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
