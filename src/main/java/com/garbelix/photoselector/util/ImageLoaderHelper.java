/*
 * Builds the global Universal Image Loader configuration that the previews rely on. The method is
 * synchronized and checks isInited first, so concurrent or repeated calls configure the loader
 * once, and later calls keep the first settings.
 */
package com.garbelix.photoselector.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderHelper {

    /**
     * Sets up Universal Image Loader once, caching images in memory.
     */
    public static synchronized void initImageLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
        // The application context is passed so that the loader, which outlives any screen, does
        // not hold on to the first caller's activity.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(configuration);
    }
}
