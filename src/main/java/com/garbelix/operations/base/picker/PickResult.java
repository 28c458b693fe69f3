/*
 * Carries what a picker returns to the page handler: a status, the picked media type and the list
 * of picked PhotoModel items. setFileBeans stores the very list that getPhotoModels returns, with
 * no copy.
 */
package com.garbelix.operations.base.picker;

import com.garbelix.photoselector.model.PhotoModel;

import java.util.List;

public class PickResult {

    private Status status;
    private String type;
    /**
     * Null until setFileBeans is called.
     */
    private List<PhotoModel> photoModels;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * "image" or "video".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileBeans(List<PhotoModel> fileBeans) {
        this.photoModels = fileBeans;
    }

    public List<PhotoModel> getPhotoModels() {
        return photoModels;
    }

    public enum Status {
        /**
         * Picked, failed, or dismissed by the user.
         */
        SUCCESS, FAILURE, CANCEL
    }
}
