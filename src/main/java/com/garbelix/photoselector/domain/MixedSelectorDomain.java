/*
 * The same queries as its parent with videos added; the merged list is still sorted newest first.
 */
package com.garbelix.photoselector.domain;

import android.content.Context;

/**
 * The device's images and videos together.
 */
public class MixedSelectorDomain extends PhotoSelectorDomain {

    public MixedSelectorDomain(Context context) {
        super(context);
    }

    @Override
    protected boolean withVideo() {
        return true;
    }
}
