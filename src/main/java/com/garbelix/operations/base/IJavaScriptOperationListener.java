/*
 * Declares callbacks for a named module to react to navigation, closing, product and repayment
 * requests, progress, title and navigation bar changes.
 */
package com.garbelix.operations.base;

public interface IJavaScriptOperationListener {
    String getModuleName();

    void onTurnTo(String route, int defaultBack);

    void onCloseView();

    void onQueryProducts();

    void onRepay(String productId, String num);

    void onProgress(int value);

    void onSetTitle(String title);

    void onSetNavBarBackGround(String color);

    void onSetHomePageHidden(boolean cacheWebViewPage);

    void setNavBarCloseButton(boolean show);
}
