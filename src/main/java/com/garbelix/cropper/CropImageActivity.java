/*
 * Reads the picked image from the PhotoModel extra, shows it in the crop view, and on the crop
 * button writes the framed part as a JPEG into the output folder before reporting the file's URI
 * as the activity result. onCreate calls init before reading the image, so the output folder is
 * set before any click can reach crop. Subclasses may override init to pick another folder and
 * onCropImageComplete to handle the saved crop another way. A failed read or a failed write ends
 * the screen with RESULT_CANCELED and no data.
 */
package com.garbelix.cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garbelix.operations.sdk.R;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the image passed as "IMAGE_RESOURCE" (a PhotoModel): the crop is saved as a JPEG in
 * savadirectory and handed to onCropImageComplete. Cancel finishes with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CropImageActivity";

    /**
     * Output folder, assigned in init and read only when building the crop file, so a subclass
     * that overrides init has to assign it itself.
     */
    protected String savadirectory;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_crop_image);
        cropImageView = findViewById(R.id.crop_image_view);
        findViewById(R.id.bt_crop).setOnClickListener(this);
        findViewById(R.id.bt_crop_cancel).setOnClickListener(this);
        init();
        Bitmap source = loadSource();
        // Null covers both a missing extra and an image that could not be opened or decoded; the
        // screen then closes without showing anything.
        if (source == null) {
            LogUtils.e(TAG, "image could not be read");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(source);
    }

    /**
     * Sets up the screen before the image is read; the default output is the app's cache folder.
     */
    public void init() {
        savadirectory = getCacheDir().getAbsolutePath();
    }

    private Bitmap loadSource() {
        PhotoModel model = (PhotoModel) getIntent().getSerializableExtra("IMAGE_RESOURCE");
        if (model == null) {
            return null;
        }
        // try-with-resources closes the stream even when decoding throws; decodeStream returns
        // null for data it cannot decode, which takes the same cancel path.
        try (InputStream in = getContentResolver().openInputStream(model.getFinalUri())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, which here is only the cancel button, cancels.
        if (v.getId() == R.id.bt_crop) {
            crop();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop() {
        File dir = new File(savadirectory);
        dir.mkdirs();
        // A millisecond timestamp name such as crop_1234567890123.jpg keeps earlier crops in the
        // folder from being overwritten.
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // Quality 90 on the 0–100 JPEG scale; the stream is closed by the try block once
            // compress returns.
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Reached only when the file was written without an exception.
        onCropImageComplete(cropImageView, new CropImageView.CropResult(Uri.fromFile(out)));
    }

    /**
     * Called with the saved crop; the default returns its URI as the result data.
     */
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // The file URI rides in the result Intent's data field, where the caller reads it with
        // getData.
        setResult(RESULT_OK, new android.content.Intent().setData(result.getUri()));
        finish();
    }
}
