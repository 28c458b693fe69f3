package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.base.JavaScriptHandlerImpl;

/**
 * Bridges the TSH page's repayment calls to the store client and answers through the registered
 * page handler.
 */
public class GPCBridgeDispatcher {

    private static GPCBridgeDispatcher sInstance;

    private Activity activity;
    private JavaScriptHandlerImpl jsHandler;

    public static synchronized GPCBridgeDispatcher sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCBridgeDispatcher();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void registerJsHandler(JavaScriptHandlerImpl jsHandler) {
        this.jsHandler = jsHandler;
    }

    public void unregisterJsHandler() {
        this.jsHandler = null;
    }

    public boolean isRepaymentEnable() {
        return false;
    }

    public void onQueryProducts() {
        throw new UnsupportedOperationException("store payments are not written yet");
    }

    public void onRepay(String productId) {
        throw new UnsupportedOperationException("store payments are not written yet");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
