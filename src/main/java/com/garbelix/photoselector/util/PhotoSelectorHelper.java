/*
 * Reads image metadata through the content resolver: the rotation stored in EXIF and the file path
 * behind a media content URI. Both public methods log failures and return a neutral value, 0
 * degrees or an empty string, instead of throwing.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.garbelix.exif.GPCExifInterface;

import java.io.InputStream;

public class PhotoSelectorHelper {
    private final static String TAG = "PhotoSelectorHelper";

    public static int getExifDegree(Context context, Uri uri) {
        GPCExifInterface gpcExifInterface = null;
        // The stream is closed by try-with-resources once the EXIF data has been read. A failure
        // to open or parse leaves gpcExifInterface null, which yields 0.
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            if (is != null) {
                gpcExifInterface = new GPCExifInterface(is);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        int degree = getDegree(gpcExifInterface);
        Log.d(TAG, "getExifDegree degree:" + degree);
        return degree;
    }

    private static int getDegree(GPCExifInterface gpcExifInterface) {
        if (gpcExifInterface == null) return 0;
        int rotate = 0;
        // A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed orientations also
        // fall through to 0, so only the three plain rotations are reported.
        switch (gpcExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
        }
        return rotate;
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // Throws if the provider has no DATA column. A null cursor fails here too, and both
            // cases end in the catch.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only after an exception, so callers get "" rather than null.
        return "";
    }
}
