package com.garbelix.operations.utils

import android.app.Dialog
import android.graphics.Rect
import android.widget.FrameLayout

/**
 * A full-screen window does not shrink when the soft keyboard shows; this resizes the dialog's
 * content to the visible area on every layout.
 */
object AndroidBug5497Workaround {

    fun assistDialog(dialog: Dialog) {
        // Does nothing when the dialog has no content frame or the frame has no child.
        val content = dialog.findViewById<FrameLayout>(android.R.id.content) ?: return
        val child = content.getChildAt(0) ?: return
        // This value is captured by the listener, so each dialog keeps its own last height. 0
        // means no height has been applied yet.
        var usableHeightPrevious = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            child.getWindowVisibleDisplayFrame(r)
            val usableHeight = r.bottom
            // Relayouts only for a positive height that has changed. requestLayout causes another
            // global layout, and this check stops it from looping.
            if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
                child.layoutParams.height = usableHeight
                child.requestLayout()
                usableHeightPrevious = usableHeight
            }
        }
    }
}
