/*
 * A data holder whose only logic is getFinalUri, which resolves one URI from the three sources it
 * may hold. The selector domain sets id and type before storing the URI from getFinalUri, so from
 * then on the stored URI takes priority. As a Serializable, all its fields travel with it when
 * serialized.
 */
package com.garbelix.photoselector.model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One picked or pickable image or video: its MediaStore id, source URI, path, name, size in bytes
 * and type ("image" or "video"), plus its selection state in the gallery.
 */
public class PhotoModel implements Serializable {

    /**
     * Public and also set through setType; getFinalUri treats any value but "video" as an image.
     */
    public String type = "image";
    private long id;
    private String name;
    private long size;
    private String uri;
    private String absoluteFileSystemPath;
    private boolean internalFile;
    private boolean checked;
    private int index;

    public PhotoModel(String absoluteFileSystemPath) {
        this.absoluteFileSystemPath = absoluteFileSystemPath;
    }

    /**
     * The source URI when one is set, else the MediaStore URI of the id, else the file's URI.
     */
    public Uri getFinalUri() {
        // A stored URI wins even when it disagrees with the id or the path.
        if (!TextUtils.isEmpty(uri)) {
            return Uri.parse(uri);
        }
        // Only a positive id counts as a MediaStore id; the default 0 falls through to the path.
        if (id > 0) {
            Uri base = "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(base, id);
        }
        // A null path is replaced by an empty one, so the result is the file URI of an empty path
        // rather than an error.
        return Uri.fromFile(new File(absoluteFileSystemPath == null ? "" : absoluteFileSystemPath));
    }

    public String getFinalUriStr() {
        return getFinalUri().toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAbsoluteFileSystemPath() {
        return absoluteFileSystemPath;
    }

    public void setAbsoluteFileSystemPath(String absoluteFileSystemPath) {
        this.absoluteFileSystemPath = absoluteFileSystemPath;
    }

    public boolean isInternalFile() {
        return internalFile;
    }

    public void setInternalFile(boolean internalFile) {
        this.internalFile = internalFile;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
