package com.garbelix.operations.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.TypedValue

object NotchScreenUtils {

    /**
     * Height in px of the display cutout at the top, or -1 when there is none.
     */
    fun getNotchScreeHeigth(activity: Activity): Int {
        // displayCutout exists only from API 28 (P).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return -1
        }
        // rootWindowInsets is null until the view is attached, and that case counts as no cutout.
        val top = activity.window?.decorView?.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0
        return if (top > 0) top else -1
    }
}

fun dpTopx(dp: Float, context: Context): Int {
    // The result is truncated. For example, 10dp at density 2.75 is 27.5, which gives 27.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
