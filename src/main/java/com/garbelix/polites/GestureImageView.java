/*
 * Adds no behaviour to ImageView. Its two constructors, one for code and one for layout inflation,
 * pass straight to the superclass.
 */
package com.garbelix.polites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the gesture animations move.
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
