/*
 * Each request runs on ExcutorUtils, reads every image row, and video rows when withVideo says so,
 * into MediaItems sorted by date added, then posts the answer through a main-thread handler.
 * getAlbum filters by bucket name, a null name meaning all items, which is how getReccent builds
 * the recent list. updateAlbum lists the recent album first, checked, then each bucket once. Every
 * call queries MediaStore anew; nothing is cached between calls.
 */
package com.garbelix.photoselector.domain;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brateno.R;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.photoselector.util.ExcutorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The device's images from MediaStore, newest first; albums are its buckets, after the "recent"
 * album that holds them all.
 */
public class PhotoSelectorDomain implements SelectorDomain {

    /**
     * DATA gives the model's file path; BUCKET_DISPLAY_NAME and DATE_ADDED feed the album filter
     * and the sort.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};

    private final Context context;
    /**
     * Answers are posted here so listeners run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhotoSelectorDomain(Context context) {
        this.context = context;
    }

    /**
     * Whether videos are listed with the images.
     */
    protected boolean withVideo() {
        return false;
    }

    @Override
    public void getReccent(PhotoSelectorActivity.OnLocalReccentListener listener) {
        getAlbum(null, listener);
    }

    @Override
    public void getAlbum(final String albumName, final PhotoSelectorActivity.OnLocalReccentListener listener) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<PhotoModel> photos = new ArrayList<>();
                for (MediaItem item : queryAll()) {
                    // A null albumName is caught first, so items with no bucket appear only in the
                    // all-items list.
                    if (albumName == null || TextUtils.equals(albumName, item.bucket)) {
                        photos.add(item.model);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPhotoLoaded(photos);
                    }
                });
            }
        });
    }

    @Override
    public void updateAlbum(final PhotoSelectorActivity.OnLocalAlbumListener listener) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<AlbumModel> albums = new ArrayList<>();
                // The first, checked album stands for all items, the list getAlbum gives for a
                // null name.
                albums.add(new AlbumModel(context.getString(R.string.ops_a_recent_pictures), true));
                List<String> names = new ArrayList<>();
                for (MediaItem item : queryAll()) {
                    // Buckets are added in the order of their newest item, e.g. items dated newest
                    // first in Camera, Screens, Camera give Recent, Camera, Screens; items with no
                    // bucket add no album.
                    if (item.bucket != null && !names.contains(item.bucket)) {
                        names.add(item.bucket);
                        albums.add(new AlbumModel(item.bucket, false));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAlbumLoaded(albums);
                    }
                });
            }
        });
    }

    private List<MediaItem> queryAll() {
        List<MediaItem> items = new ArrayList<>();
        // Images are queried before videos, but the sort below decides the final order.
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image", items);
        if (withVideo()) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", items);
        }
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                // Arguments are swapped to sort descending by DATE_ADDED; Collections.sort is
                // stable, so items with equal dates keep images before videos.
                return Long.compare(b.dateAdded, a.dateAdded);
            }
        });
        return items;
    }

    private void query(Uri contentUri, String type, List<MediaItem> items) {
        Cursor cursor = null;
        try {
            // No selection or sort order: every row of the collection is read, and ordering
            // happens in queryAll.
            cursor = context.getContentResolver().query(contentUri, PROJECTION, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // getColumnIndexOrThrow throws when a column is missing; the catch then logs and
                // keeps the items added before the failure.
                PhotoModel model = new PhotoModel(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
                model.setType(type);
                model.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
                model.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                // The stored URI is still empty and the id and type are set, so for a positive id
                // this stores the MediaStore URI, e.g. image id 42 gives the images content URI
                // ending in /42.
                model.setUri(model.getFinalUriStr());
                MediaItem item = new MediaItem();
                item.model = model;
                item.bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                item.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                items.add(item);
            }
        } catch (Exception e) {
            com.garbelix.operations.utils.LogUtils.e("PhotoSelectorDomain", "query " + contentUri, e);
        } finally {
            // Runs on success and failure alike, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The bucket and date sit beside the model only for filtering and sorting.
     */
    private static class MediaItem {
        PhotoModel model;
        String bucket;
        long dateAdded;
    }
}
