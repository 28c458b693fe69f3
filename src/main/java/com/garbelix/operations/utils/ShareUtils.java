package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtils {

    /**
     * Opens the share sheet for an image file, exposed through the given FileProvider authority
     * with read permission for the receiving app.
     */
    public static void shareImage(Context context, String authority, String filePath) {
        shareFile(context, authority, filePath, "image/*");
    }

    /**
     * The same for a video file.
     */
    public static void shareVideo(Context context, String authority, String filePath) {
        shareFile(context, authority, filePath, "video/*");
    }

    private static void shareFile(Context context, String authority, String filePath, String type) {
        // The file must lie under a path the provider declares, otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, authority, new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // This grant lets the app the user picks read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // NEW_TASK is needed when the context is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(chooser);
    }

    /**
     * Opens the share sheet for a text: the title as subject, the content followed by the image
     * URL as text.
     */
    public static void share(Activity activity, String title, String content, String imageURL) {
        // A null content counts as empty. The newline is added only between content and URL: "Hi"
        // with "img" gives "Hi\nimg", and null with "img" gives "img".
        StringBuilder text = new StringBuilder(content == null ? "" : content);
        if (!TextUtils.isEmpty(imageURL)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(imageURL);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The title is used both as the subject and as the chooser's title.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
