/*
 * Dialog that hosts a CommonWebViewLayout and loads the URL passed to show(String). showDialog
 * builds one for Unity's current activity on that activity's UI thread. onCreate reads url, and a
 * Dialog runs onCreate only on its first show, so the URL must be set before that first show.
 * Pages the WebView navigates to are loaded in the same view, and the layout's close button
 * dismisses the dialog.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.util.UtilTool;
import com.unity3d.player.UnityPlayer;

public class GPCWebviewDialog extends Dialog {

    private RelativeLayout root;
    private String url;
    private CommonWebViewLayout commonWebViewLayout;
    private GPCWebviewDialogJavaScriptObject webviewDialogJavaScriptObject;

    public GPCWebviewDialog(Context context) {
        super(context, R.style.WebviewDialog);
        // This constructor requires an Activity, because any other Context fails the cast.
        setOwnerActivity((Activity) context);
    }

    /**
     * Unlike the one-argument constructor, this one sets no owner activity.
     */
    public GPCWebviewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GPCWebviewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);
        root = findViewById(R.id.rl_content_root);
        commonWebViewLayout = new CommonWebViewLayout(getContext());
        root.addView(commonWebViewLayout);
        commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {
                // The requested URL is loaded into the same WebView.
                webView.loadUrl(url);
            }

            // Load completion and load errors have no effect on the dialog.
            @Override
            public void onPageFinished(WebView webView, String url) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            }

            @Override
            public void closeButtonClickListener() {
                dismiss();
            }
        });
        commonWebViewLayout.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * url must be stored before show(), because the first show runs onCreate, which loads it.
     * Calling this again on a dialog that is already created does not reload the page.
     */
    public void show(String url) {
        this.url = url;
        show();
    }

    public static void showDialog(final String url) {
        // Dialogs must be created and shown on the UI thread, so this is safe to call from Unity's
        // script thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPCWebviewDialog dialog = new GPCWebviewDialog(UnityPlayer.currentActivity);
                dialog.show(url);
            }
        });

    }

    private static class GPCWebviewDialogJavaScriptObject {
        private TextView titleView;
        private WebView webView;

        public GPCWebviewDialogJavaScriptObject(TextView titleView, WebView webView) {
            this.titleView = titleView;
            this.webView = webView;
        }

        public String getName() {
            return UtilTool.getConcealWord();
        }

        @JavascriptInterface
        public void setTitle(String title) {
            titleView.setText(title);
        }

        @JavascriptInterface
        public void openImagePicker(int count, String callbackFunction) {

        }

        @JavascriptInterface
        public void openImageViewer(String assetType, String assetData, String payloadString) {

        }

        @JavascriptInterface
        public void deleteImage(String id, String objectKey) {

        }

        /**
         * Runs the page's own dialog.close() by loading a javascript: URL in the held WebView.
         */
        public void notifyClose() {
            webView.loadUrl("javascript:dialog.close()");
        }
    }

}
