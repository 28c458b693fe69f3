package com.garbelix.photoselector.domain;

import com.garbelix.photoselector.ui.PhotoSelectorActivity;

/**
 * The device's media, read off the main thread and answered on it; every answer holds new models.
 */
public interface SelectorDomain {
    void getReccent(PhotoSelectorActivity.OnLocalReccentListener listener);

    void updateAlbum(PhotoSelectorActivity.OnLocalAlbumListener listener);

    /**
     * albumName is compared with the bucket name; null means every item.
     */
    void getAlbum(String albumName, PhotoSelectorActivity.OnLocalReccentListener listener);
}
