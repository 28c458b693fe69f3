/*
 * Shows thumbnails for photos and videos in image views, decoding them off the UI thread.
 * loadThumbnailAsync first asks BitmapManager for a cached bitmap. On a miss it shows a loading
 * drawable and starts a video or image load on the cache pool from ExcutorUtils. Results are
 * posted back to the view's thread and, when they come from MediaStore, stored in BitmapManager
 * for the next call. Images whose EXIF rotation is not zero are loaded through the universal image
 * loader from their full URI instead.
 */
package com.garbelix.photoselector.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.garbelix.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brateno.R;

import java.io.IOException;

public class ThumbnailUtils {
    private static final String TAG = "ThumbnailUtils";

    public static void loadThumbnailAsync(Context context, Size thumbnailSize, PhotoModel model, ImageView imageView) {
        Bitmap bm = BitmapManager.load(model);
        if (bm == null) {
            // The placeholder is set at once, so the view does not keep its previous picture while
            // the load runs.
            imageView.setImageResource(R.drawable.ops_a_ic_tsh_loading);
            // Any type other than "video" is loaded as an image.
            if ("video".equals(model.getType())) {
                loadVideoThumbnailAsync(context, thumbnailSize, model, imageView);
            } else {
                loadImageThumbnailAsync(context, thumbnailSize, model, imageView);
            }
        } else {
            imageView.setImageBitmap(bm);
        }
    }

    public static void loadVideoThumbnailAsync(Context context, Size thumbnailSize, PhotoModel model, ImageView imageview) {
        loadVideoThumbnailAsync(context, thumbnailSize, model.getId(), new OnLoadResult() {

            @Override
            public void onFinished(Bitmap bitmap) {
                if(imageview != null) {
                    // onFinished runs on the worker that did the load, so the view is touched only
                    // inside post.
                    imageview.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bitmap != null) {
                                    imageview.setImageBitmap(bitmap);
                                    BitmapManager.cache(model, bitmap);
                                } else {
                                    // A null result shows the failure drawable. The image path
                                    // instead leaves the loading drawable in place.
                                    imageview.setImageResource(R.drawable.ops_a_ic_tsh_loadfailed);
                                }
                            } catch (Exception e) {
                                imageview.setImageResource(R.drawable.ops_a_ic_tsh_loadfailed);
                            }
                        }
                    });
                }
            }
        });
    }

    public static void loadImageThumbnailAsync(Context context, Size thumbnailSize, PhotoModel model, ImageView imageview) {
        ExcutorUtils.executeCache(new Runnable() {
            @Override
            public void run() {
                // Reading EXIF opens the image stream, which is why this check runs on the pool
                // and not on the caller's thread.
                if (PhotoSelectorHelper.getExifDegree(context, model.getFinalUri()) != 0) {
                    if(imageview != null) {
                        imageview.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // loadImage is itself asynchronous and is started from inside
                                    // post. thumbnailSize is not used in this branch.
                                    ImageLoader.getInstance().loadImage(model.getFinalUriStr(), new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            // Not put in BitmapManager: its release recycles, and
                                            // this bitmap lives on in the loader's memory cache.
                                            imageview.setImageBitmap(loadedImage);
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } else {
                    // Decoded on the pool thread; only the view update is posted.
                    Bitmap bitmap = loadImageThumbnail(context, thumbnailSize, model.getId());
                    if(imageview != null) {
                        imageview.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (bitmap != null) {
                                        imageview.setImageBitmap(bitmap);
                                        BitmapManager.cache(model, bitmap);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The callback runs on the worker thread and receives null when the thumbnail could not be
     * loaded.
     */
    public static void loadVideoThumbnailAsync(Context context, Size thumbnailSize, long id, OnLoadResult loadResult) {
        ExcutorUtils.executeCache(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadVideoThumbnail(context, thumbnailSize, id);
                loadResult.onFinished(bitmap);
            }
        });

    }


    public static void loadImageThumbnailAsync(Context context, Size thumbnailSize, long id, OnLoadResult loadResult) {
        ExcutorUtils.executeCache(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadImageThumbnail(context, thumbnailSize, id);
                loadResult.onFinished(bitmap);
            }
        });

    }

    public static Bitmap loadVideoThumbnail(Context context, Size thumbnailSize, long id) {
        // video
        Bitmap bitmap = null;
        // From Q on, loadThumbnail scales to thumbnailSize, and an IOException leaves the result
        // null. Before Q, thumbnailSize is ignored and MINI_KIND decides the size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The id is appended to the external video collection URI, so id 42 gives that URI
                // followed by "/42".
                bitmap = context.getContentResolver().loadThumbnail(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), thumbnailSize, null);
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }

        } else {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MINI_KIND,
                    null);
        }

        return bitmap;
    }

    public static Bitmap loadImageThumbnail(Context context, Size thumbnailSize, long id) {
        // image
        Bitmap bitmap = null;
        // Same split by SDK level as for video, but against the images collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                bitmap = context.getContentResolver().loadThumbnail(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), thumbnailSize, null);
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }

        } else {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    null);
        }

        return bitmap;
    }

    /**
     * Called once per load, normally on the pool thread that did the work.
     */
    public interface OnLoadResult {
        void onFinished(Bitmap bitmap);
    }
}
