package com.garbelix.photoselector.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.garbelix.photoselector.model.PhotoModel;

/**
 * A grid cell of the gallery; the root of its item layout, so cells can be recycled.
 */
public class PhotoItem extends RelativeLayout {

    public PhotoItem(Context context) {
        super(context);
    }

    public PhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * position is the index of the cell that was clicked.
     */
    public interface onItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Gives the cell's model, its check button and the new checked state.
     */
    public interface onPhotoItemCheckedListener {
        void onCheckedChanged(PhotoModel photo, CompoundButton buttonView, boolean isChecked);
    }
}
