/*
 * Shows one image scaled to fit inside the view without cropping, loaded through the shared
 * Universal Image Loader. The loader has to be initialised first, which MixedPreviewActivity does
 * through ImageLoaderHelper before it creates any preview.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one image, fitted to the view.
 */
public class PhotoPreview extends ImageView {

    public PhotoPreview(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void loadImage(Uri uri) {
        ImageLoader.getInstance().displayImage(uri.toString(), this);
    }
}
