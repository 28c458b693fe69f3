/*
 * Wraps android.media.ExifInterface over an image stream and passes integer tag lookups through,
 * returning the tag's value or defaultValue when the tag is absent or not an integer.
 */
package com.garbelix.exif;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * EXIF tags of an image stream.
 */
public class GPCExifInterface {

    private final ExifInterface exifInterface;

    public GPCExifInterface(InputStream inputStream) throws IOException {
        exifInterface = new ExifInterface(inputStream);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }
}
