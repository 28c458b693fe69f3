/*
 * Shows a serializable list of photo models from the intent one at a time, and wraps back to the
 * first after the last. show is the only path that changes the content: it releases any video,
 * clears the frame, and then adds a fresh image or video view for the current model. Only the
 * video view is kept in a field, so that pause, resume and destroy can be passed on to it.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brateno.R;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews the models passed in "photos" one at a time, full screen: images in a PhotoPreview,
 * videos in a VideoPreview. A tap shows the next one; the top bar shows "n/total".
 */
public class MixedPreviewActivity extends Activity implements View.OnClickListener {

    private List<PhotoModel> photos = new ArrayList<>();
    /**
     * Index into photos of the model on screen. show keeps it in range with a modulo.
     */
    private int current = 0;
    private FrameLayout content;
    private TextView tvPercent;
    private VideoPreview videoPreview;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_mixedpreview);
        ImageLoaderHelper.initImageLoader(this);
        content = findViewById(R.id.fl_preview_content);
        tvPercent = findViewById(R.id.tv_percent_app);
        findViewById(R.id.btn_back_app).setOnClickListener(this);
        content.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        // Without this extra the list stays empty, and show displays 0/0.
        if (extras != null && extras.getSerializable(PhotoSelectorActivity.SELECTED_PHOTOS) != null) {
            photos = (List<PhotoModel>) extras.getSerializable(PhotoSelectorActivity.SELECTED_PHOTOS);
        }
        show(0);
    }

    private void show(int index) {
        // The previous video is released before its view leaves the frame, so at most one
        // VideoPreview is held at a time.
        releaseVideo();
        content.removeAllViews();
        if (photos.isEmpty()) {
            tvPercent.setText("0/0");
            return;
        }
        // The modulo wraps a tap after the last item. With 3 photos, show(3) displays index 0, and
        // the label reads 1/3.
        current = index % photos.size();
        PhotoModel model = photos.get(current);
        tvPercent.setText((current + 1) + "/" + photos.size());
        // Only a type equal to exactly "video" is played as a video. Any other type, null
        // included, is loaded as an image.
        if ("video".equals(model.getType())) {
            videoPreview = new VideoPreview(this);
            content.addView(videoPreview);
            videoPreview.play(model.getFinalUri());
        } else {
            PhotoPreview photoPreview = new PhotoPreview(this);
            content.addView(photoPreview);
            photoPreview.loadImage(model.getFinalUri());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_app) {
            finish();
        } else {
            show(current + 1);
        }
    }

    private void releaseVideo() {
        if (videoPreview != null) {
            videoPreview.onDestroy();
            videoPreview = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPreview != null) videoPreview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPreview != null) videoPreview.onResume();
    }

    @Override
    protected void onDestroy() {
        releaseVideo();
        super.onDestroy();
    }
}
