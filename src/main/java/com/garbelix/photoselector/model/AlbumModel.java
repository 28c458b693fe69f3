package com.garbelix.photoselector.model;

/**
 * One album row: the bucket name, and whether it is the album shown.
 */
public class AlbumModel {

    private final String name;
    /**
     * Only check can change; it marks which row is shown.
     */
    private boolean check;

    public AlbumModel(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
