/*
 * Displays a bitmap fit-centred and keeps a square crop frame in bitmap pixel coordinates,
 * starting as the largest centred square. Touch moves are mapped back through the inverse of the
 * image matrix into bitmap pixels and clamped so the frame stays inside the bitmap, while onDraw
 * maps the frame forward through the same matrix to draw it on screen. getCroppedImage copies the
 * framed pixels from the full bitmap, so the crop's resolution follows the source image, not the
 * view. The frame's size is fixed when the bitmap is set; only its position changes afterwards.
 */
package com.garbelix.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image with a square crop frame that the user drags; getCroppedImage cuts the framed
 * part out of the full-size image.
 */
public class CropImageView extends ImageView {

    private final Paint framePaint = new Paint();
    /**
     * Full-size source; null until setImageBitmap, and moveCropRect and onDraw skip their work
     * while it is null. getCroppedImage needs it set.
     */
    private Bitmap bitmap;
    /** The frame in bitmap pixels. */
    private final RectF cropRect = new RectF();
    /**
     * Last touch position in view pixels, updated on every event so each move applies only the
     * change since the previous event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // Example: a 400x300 bitmap gives side 300 and a frame from (50,0) to (350,300).
        float side = Math.min(bm.getWidth(), bm.getHeight());
        cropRect.set((bm.getWidth() - side) / 2f, (bm.getHeight() - side) / 2f,
                (bm.getWidth() + side) / 2f, (bm.getHeight() + side) / 2f);
        invalidate();
    }

    /**
     * Moves the frame by (dx, dy) bitmap pixels, keeping it inside the image.
     */
    public void moveCropRect(float dx, float dy) {
        if (bitmap == null) {
            return;
        }
        // Clamps the step so left stays at or above 0 and right at or below the width: with left
        // 50, right 350 and width 400, dx -80 becomes -50 and dx +80 becomes +50.
        dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
        dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
        cropRect.offset(dx, dy);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.width()), Math.round(cropRect.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF frame = new RectF();
            // mapRect converts bitmap coordinates to view coordinates with the FIT_CENTER matrix,
            // so the drawn frame follows the image's scale and offset.
            getImageMatrix().mapRect(frame, cropRect);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            // mapVectors ignores translation and applies only scale: on an image shown at half
            // size, a 20-pixel finger move moves the frame 40 bitmap pixels.
            float[] delta = {event.getX() - lastX, event.getY() - lastY};
            inverse.mapVectors(delta);
            moveCropRect(delta[0], delta[1]);
        }
        // Recording the position on every action, including the first touch, makes the first move
        // measure from where the finger went down rather than where the previous gesture ended.
        lastX = event.getX();
        lastY = event.getY();
        // Claiming every event keeps the rest of the gesture's moves coming to this view.
        return true;
    }

    /**
     * Where a crop was saved.
     */
    public static class CropResult {
        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
