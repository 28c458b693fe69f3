/*
 * Holds the state of one uploaded resource: its keys, local path, progress, review status and an
 * expiry time. It can turn itself into an OPSResource or an OPSResourceTask view. The status
 * starts as Uploading and is replaced through setStatus, which maps a server status string onto
 * OPSResourceStatus. The expiry is kept as a string of epoch seconds. It is set either directly or
 * from a max age through setMaxAge, and isValidityPeriod checks it against the current time.
 */
package com.garbelix.resourcestorage.bean;

import com.garbelix.operations.utils.LogUtils;
import com.garbelix.resourcestorage.OPSResource;
import com.garbelix.resourcestorage.OPSResourceTask;

public class OPSResourcePack {
    private static final String TAG = "OPSResource";
    private String fileKey;
    private String localPath;
    /**
     * Kept as a percentage; getOPSResourceTask divides it by 100, so 50 becomes 0.5 in the task.
     */
    private float progress;
    private String resourceId;
    private OPSResourceStatus status = OPSResourceStatus.Uploading;
    private String statusStr;
    private OPSUploadType type;
    private String uniqueIdentifier;
    private String validityPeriod;

    private void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    /**
     * Returns an absolute expiry in epoch seconds: now plus maxAge seconds. If maxAge is null or not
     * an integer, 180 seconds is used. For example, "600" at now=1000 gives "1600".
     */
    private String toValidityPeriodTime(String maxAge) {
        int time = 180;
        try {
            time = Integer.valueOf(maxAge).intValue();
        } catch (Exception e) {
            LogUtils.d(TAG, "time is error", e);
        }
        long nowTime = System.currentTimeMillis() / 1000;
        long validityTime = ((long) time) + nowTime;
        LogUtils.d(TAG, "getValidityPeriod nowTime= " + nowTime + " ; validity= " + validityTime);
        return String.valueOf(validityTime);
    }

    public String getFileKey() {
        return this.fileKey;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public OPSResource getOPSResource() {
        OPSResource resource = new OPSResource();
        resource.setType(this.type);
        resource.setResourceId(this.resourceId);
        // The file key serves as the resource's download key.
        resource.setDownloadKey(this.fileKey);
        return resource;
    }

    public OPSResourceTask getOPSResourceTask() {
        OPSResourceTask task = new OPSResourceTask();
        task.setType(this.type);
        task.setLocalPath(this.localPath);
        // The task id is the pack's unique identifier, not its resource id.
        task.setId(this.uniqueIdentifier);
        task.setStatus(this.status);
        task.setProgress(this.progress / 100.0F);
        return task;
    }

    public float getProgress() {
        return this.progress;
    }

    public String getResourceId() {
        return this.resourceId;
    }

    public OPSResourceStatus getStatus() {
        return this.status;
    }

    public String getStatusStr() {
        return this.statusStr;
    }

    public OPSUploadType getType() {
        return this.type;
    }

    public String getUniqueIdentifier() {
        return this.uniqueIdentifier;
    }

    public String getValidityPeriod() {
        return this.validityPeriod;
    }

    /**
     * Returns true only while now is strictly before the stored expiry, so validity "1600" is true
     * at now=1599 and false at 1600. If validityPeriod is null or does not parse as an int, the
     * expiry stays 0 and the result is false.
     */
    public boolean isValidityPeriod() {
        long nowTime = System.currentTimeMillis() / 1000;
        long validityPeriodTime = 0;
        try {
            validityPeriodTime = (long) Integer.parseInt(this.validityPeriod);
        } catch (Exception e) {
            LogUtils.d(TAG, "time is error", e);
        }
        LogUtils.d(TAG, "getValidityPeriod nowTime= " + nowTime + " ; validityPeriodTime= " + validityPeriodTime);
        if (nowTime < validityPeriodTime) {
            return true;
        }
        return false;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Turns a relative max age into the absolute expiry stored in validityPeriod, with the clock
     * read at this call.
     */
    public void setMaxAge(String maxAgeStr) {
        this.validityPeriod = toValidityPeriodTime(maxAgeStr);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Only "pass" and "review" are recognised; any other string, null included, marks the pack
     * Denied. The raw string is kept in statusStr either way.
     */
    public void setStatus(String statusStr) {
        setStatusStr(statusStr);
        if ("pass".equals(statusStr)) {
            this.status = OPSResourceStatus.Success;
        } else if ("review".equals(statusStr)) {
            this.status = OPSResourceStatus.UnderReview;
        } else {
            this.status = OPSResourceStatus.Denied;
        }
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    /**
     * Stores the value as given, without the conversion setMaxAge applies, so isValidityPeriod
     * will compare it directly as epoch seconds.
     */
    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
