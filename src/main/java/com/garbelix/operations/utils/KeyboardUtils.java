/*
 * Helps with the soft keyboard in two ways. Static methods hide, show and query it through
 * InputMethodManager. An instance watches one activity's decor view instead:
 * addOnSoftKeyBoardVisibleListener registers a global layout listener that measures the visible
 * frame on each layout pass and reports visibility and height. removeOnSoftKeyBoardVisibleListener
 * unregisters that listener and clears the activity, so the instance should not be used again
 * after it.
 */
package com.garbelix.operations.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

public class KeyboardUtils {
    private static final String TAG = "KeyboardUtils";

    /**
     * The editText gives the window token; the keyboard is hidden for whatever window owns it.
     */
    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Does nothing when no view in the activity has focus, because the focused view supplies the
     * window token.
     */
    public static void hideInput(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            // 隐藏键盘
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Relies on IME state and window focus, not on screen size as the layout listener does.
     * Returns false while the window has no decor view.
     */
    public static boolean isSoftInputShow(Activity activity) {
        boolean isOpen = false;
        if (activity.getWindow().peekDecorView() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            isOpen = inputManager.isActive() && activity.getWindow().getCurrentFocus() != null;
        }
        return isOpen;
    }

    /**
     * Focus is made possible and requested first, so showSoftInput has a focused target.
     */
    public static void openKeybord(EditText editText, Context context) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle is only the fallback: after a successful show it would hide the keyboard again.
        if (!inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }


    // 整个 Activity，而非 Fragment
    public interface KeyboardListener {
        /**
         * isVisible is the latest state seen; keyboardHeight is 0 whenever isVisible is false.
         */
        public void onKeyboardVisible(boolean isVisible, int keyboardHeight);
    }


    /**
     * Cleared by removeOnSoftKeyBoardVisibleListener.
     */
    public Activity activity;

    public KeyboardUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set on a change from hidden to visible and reset to 0 when hidden.
     */
    public int keyboardHeight = 0;
    /**
     * Holds the previous pass's result, so the height is measured only on a change from hidden to
     * visible.
     */
    public boolean isVisiableForLast = false;
    /**
     * Kept so removal can unregister this exact listener object.
     */
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;

    public void addOnSoftKeyBoardVisibleListener(KeyboardListener listener) {
        // A positive height means a keyboard measured by an earlier listener is still showing, so
        // no second listener is added then.
        if (keyboardHeight > 0) return;

        final View decorView = activity.getWindow().getDecorView();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                int h = rect.bottom - rect.top;

                int decorHeight = decorView.getHeight();

                // Example: decor height 2000 and a visible frame of 1200 give 0.6, below 0.8, so
                // the keyboard counts as shown; a frame of 1900 gives 0.95, so it counts as
                // hidden.
                double visibleRatio = h / (double) decorHeight;

                boolean isVisable = false;
                if (visibleRatio < 0.8) {
                    isVisable = true;
                }

                // The status bar height is read by reflection from a platform-internal dimen. On
                // any failure it stays 0, and the height then includes the status bar area.
                int statusBarHeight = 0;
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = activity.getApplicationContext().getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                }

                // Example: decor 2000, frame 1200 and status bar 60 give 740. Later passes while
                // still visible keep that first value.
                if (isVisable && (isVisable != isVisiableForLast)) {
                    keyboardHeight = decorHeight - h - statusBarHeight;// 键盘的高度只需要获取一次即可
                }

                isVisiableForLast = isVisable;
                // 键盘没有弹出的情况下,键盘高度是需要重置
                if (!isVisable) {
                    keyboardHeight = 0;
                }

                Log.i(TAG, "isVisiableForLast:" + isVisiableForLast);
                Log.i(TAG, "keyboardHeight:" + keyboardHeight);

                if (null != listener) {
                    // Called on every layout pass, not only when visibility changes, so listeners
                    // may get the same values many times.
                    listener.onKeyboardVisible(isVisiableForLast, keyboardHeight);
                }
            }
        };

        // 添加监听
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @SuppressLint("NewApi")
    public void removeOnSoftKeyBoardVisibleListener() {
        // removeOnGlobalLayoutListener exists from API 16; below that nothing is unregistered, but
        // the activity is still cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 移除监听
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        activity = null;
    }


}
