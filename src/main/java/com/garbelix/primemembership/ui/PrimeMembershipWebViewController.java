/*
 * Shows the prime membership page in a web activity, loading a URL built by
 * APIHelperKt.primeMembership from a game id, a user id and a web SSO token taken from the compat
 * proxy. homepage and reLoad both go through load. When no proxy is set, load loads the URL at
 * once with all three values empty. Otherwise it asks the proxy for a token and loads the page on
 * the UI thread once the callback arrives. showPanel starts this activity with icon and header
 * color extras.
 */
package com.garbelix.primemembership.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.CookieHelperKt;
import com.garbelix.operations.utils.KeyboardVisibilityListener;
import com.garbelix.operations.utils.LogUtils;

public class PrimeMembershipWebViewController extends BaseWebActivity implements View.OnClickListener, KeyboardVisibilityListener {
    private static final String TAG = "PrimeMembershipWebViewController";

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public String getModuleName() {
        return "PRIME_MEMBERSHIP";
    }

    @Override
    public String getSessionName() {
        return CookieHelperKt.getPRIME_MEMBERSHIP_SESSION();
    }

    public void homepage() {
        load();
    }

    public void init() {
        super.init();
    }

    public void load() {
        // Without a proxy there is no source for ids or a token, so the page is still loaded but
        // with empty game id, user id and token.
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.e(TAG, "CompactProxy is null, Please set Proxy!");
            getWebView().loadUrl(APIHelperKt.primeMembership(this, "", "", ""), getCommonHeaders());
            return;
        }
        final OperationsCompatProxy proxy = CompatProxyManager.sharedInstance().getProxy();
        // The load happens only inside this callback, so nothing is shown until the proxy answers.
        proxy.getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
            public void onComplete(final String error, final String webToken) {
                // WebView calls must run on the UI thread, so the load is posted there whatever
                // thread delivers the callback.
                PrimeMembershipWebViewController.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String token = webToken;
                        // A null or empty token is replaced by an empty string, so the page still
                        // loads without one; the error text is only logged.
                        if (TextUtils.isEmpty(token)) {
                            LogUtils.e(PrimeMembershipWebViewController.TAG, "get web sso token error." + error);
                            token = "";
                        }
                        String gameId = proxy.getGameId();
                        String userId = proxy.getUserId();
                        PrimeMembershipWebViewController.this.getWebView().loadUrl(APIHelperKt.primeMembership(PrimeMembershipWebViewController.this, gameId, userId, token), PrimeMembershipWebViewController.this.getCommonHeaders());
                    }
                });
            }
        });
    }

    /**
     * The three values travel as the extras BACK_BTN_ICON, EXIT_BTN_ICON and
     * HEADER_BACKGROUND_COLOR; nothing in this class reads them.
     */
    public static void showPanel(Activity activity, int backBtnIcon, int exitBtnIcon, String headerBackgroundColor) {
        Intent intent = new Intent();
        intent.setClass(activity, PrimeMembershipWebViewController.class);
        intent.putExtra("BACK_BTN_ICON", backBtnIcon);
        intent.putExtra("EXIT_BTN_ICON", exitBtnIcon);
        intent.putExtra("HEADER_BACKGROUND_COLOR", headerBackgroundColor);
        activity.startActivity(intent);
    }

    public void onQueryProducts() {
    }

    public void reLoad() {
        load();
    }

    public void onRepay(String productId, String num) {
    }
}
