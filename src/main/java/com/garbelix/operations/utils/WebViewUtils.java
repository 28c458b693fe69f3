package com.garbelix.operations.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;

public class WebViewUtils {

    /**
     * Opens the URL in a native web view dialog over the activity; an empty URL opens nothing.
     */
    public static void showURL(final Activity activity, final String url) {
        // A null URL counts as empty.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The dialog is built on the UI thread. If the caller is already on it, the Runnable runs
        // at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GPCWebviewDialog(activity).show(url);
            }
        });
    }
}
