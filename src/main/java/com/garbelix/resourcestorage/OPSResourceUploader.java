package com.garbelix.resourcestorage;

/**
 * An uploader the game got from OPSResourceStorage.getUploader.
 */
public interface OPSResourceUploader {
}
