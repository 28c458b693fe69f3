/*
 * The constructor builds the whole view tree: a full-size WebView with JavaScript and DOM storage
 * on, and a close Button stacked above it at the top end. Every WebViewClient callback and the
 * button's click are forwarded to the one WebViewState held in a field, which may be set or
 * replaced at any time. Until one is set, page events and taps are dropped and the WebView handles
 * URL loads on its own.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.garbelix.wrapper.sdk.R;

/**
 * A web view with a close button over its top corner; page events and the close tap go to the
 * WebViewState.
 */
public class CommonWebViewLayout extends FrameLayout {

    private final WebView webView;
    private WebViewState state;

    public CommonWebViewLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a state, false lets the WebView load the URL itself; with one, true
                // stops that, so the page changes only if the state loads the URL.
                if (state == null) {
                    return false;
                }
                state.shouldOverrideUrlLoading(view, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (state != null) state.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (state != null) state.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (state != null) state.onReceivedHttpError(view, request, errorResponse);
            }
        });
        // The WebView is added first, so it is child 0 of this layout and the button, added later,
        // is drawn on top of it.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        // The fixed id lets callers find the button, and through its parent the WebView.
        close.setId(R.id.bt_web_close);
        close.setText(R.string.ops_a_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (state != null) state.closeButtonClickListener();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setWebViewState(WebViewState state) {
        this.state = state;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public interface WebViewState {
        void shouldOverrideUrlLoading(WebView webView, String url);

        void onPageFinished(WebView webView, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void closeButtonClickListener();
    }
}
