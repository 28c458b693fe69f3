/*
 * Whether a resource is an image or a video. Both OPSResource and OPSResourceTask carry it.
 */
package com.garbelix.resourcestorage.bean;

public enum OPSUploadType {
    IMAGE, VIDEO
}
