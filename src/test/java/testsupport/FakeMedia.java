/*
 * Serves a list of test files as a content provider. install() registers it under both the
 * MediaStore authority and the documents authority, and both registered instances share one static
 * list. Tests call install() first and then add() for each file. query answers MediaStore-style
 * listings, single MediaStore rows or a documents row of name and size. openFile, getType and the
 * documents query all go through find, which resolves either kind of URI to the same item by its
 * numeric id.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media for tests: a MediaStore ("media") and a document provider ("test.documents")
 * over the same files.
 */
public class FakeMedia extends ContentProvider {

    public static final String DOCUMENTS = "test.documents";

    private static class Item {
        long id;
        String name;
        long size;
        File file;
        String bucket;
        long dateAdded;
        String mimeType;
    }

    /**
     * Static so that both registered provider instances see the same files; install() empties it,
     * which restarts ids at 1.
     */
    private static final List<Item> items = new ArrayList<>();

    public static void install() {
        items.clear();
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        Robolectric.setupContentProvider(FakeMedia.class, DOCUMENTS);
    }

    /** Adds a file; size is what the store reports, which may differ from the file's. */
    public static long add(File file, String mimeType, long size, String bucket, long dateAdded) {
        Item item = new Item();
        // Ids run 1, 2, 3 in the order files are added, because the list only grows between
        // installs; the third file added gets id 3.
        item.id = items.size() + 1;
        item.name = file.getName();
        item.size = size;
        item.file = file;
        item.bucket = bucket;
        item.dateAdded = dateAdded;
        item.mimeType = mimeType;
        items.add(item);
        return item.id;
    }

    public static Uri documentUri(long id) {
        // The colon is written as %3A; getLastPathSegment decodes it, so find sees "media:7" for
        // id 7 and keeps the part after the colon.
        return Uri.parse("content://" + DOCUMENTS + "/document/media%3A" + id);
    }

    private static Item find(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null) {
            return null;
        }
        // Media URIs end in the bare id (".../images/media/7" gives "7"), while document ids carry
        // a prefix before a colon; both reduce to the decimal id compared below.
        String id = last.contains(":") ? last.substring(last.indexOf(':') + 1) : last;
        for (Item item : items) {
            if (String.valueOf(item.id).equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (DOCUMENTS.equals(uri.getAuthority())) {
            Item item = find(uri);
            // The documents side ignores the projection and answers only name and size; an unknown
            // id gives an empty cursor, not null.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (item != null) {
                cursor.addRow(new Object[]{item.name, item.size});
            }
            return cursor;
        }
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean video = uri.getPath().contains("/video/");
        // A path ending in /media lists every item of its kind; any other path selects a single
        // item by its id.
        Item one = uri.getPath().endsWith("/media") ? null : find(uri);
        for (Item item : items) {
            // String.valueOf turns a null MIME type into "null", so such items count as non-video.
            // Example: ".../video/media/4" keeps item 4 only if it is a video. An unknown id
            // leaves one null, and the third test then skips every item, giving an empty cursor.
            if (String.valueOf(item.mimeType).startsWith("video") != video || (one != null && one != item)
                    || (one == null && !uri.getPath().endsWith("/media"))) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = item.id; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = item.name; break;
                    case MediaStore.MediaColumns.SIZE: row[i] = item.size; break;
                    case MediaStore.MediaColumns.DATA: row[i] = item.file.getPath(); break;
                    case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[i] = item.bucket; break;
                    case MediaStore.MediaColumns.DATE_ADDED: row[i] = item.dateAdded; break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = item.mimeType; break;
                    // Columns this store does not know come back as null instead of failing.
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Item item = find(uri);
        return item == null ? null : item.mimeType;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Item item = find(uri);
        if (item == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opened read-only whatever mode was asked.
        return ParcelFileDescriptor.open(item.file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The platform's thumbnail decoder does not run under Robolectric, so no thumbnails are served. */
    @Override
    public android.content.res.AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, android.os.Bundle opts) throws FileNotFoundException {
        // A size in opts marks a thumbnail request, such as ContentResolver.loadThumbnail makes.
        // Other typed opens go to the ContentProvider default, which serves the file through
        // openFile when the filter matches getType.
        if (opts != null && opts.containsKey(android.content.ContentResolver.EXTRA_SIZE)) {
            throw new FileNotFoundException("no thumbnails: " + uri);
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
