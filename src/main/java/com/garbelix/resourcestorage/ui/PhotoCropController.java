/*
 * Crop screen for one picked photo. launch starts it for a result with the photo in the
 * IMAGE_RESOURCE extra. init points the base crop activity's save directory at the resource
 * storage media path. When cropping completes, the cropped file goes back to the caller as a
 * one-element PhotoModel list under the PhotoUploadController key, and the screen closes.
 */
package com.garbelix.resourcestorage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.cropper.CropImageActivity;
import com.garbelix.cropper.CropImageView;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoCropController extends CropImageActivity {
    private static final String TAG = "PhotoCropController";

    public static void launch(Activity activity, PhotoModel photoModel) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoCropController.class);
        Bundle b = new Bundle();
        b.putSerializable("IMAGE_RESOURCE", photoModel);
        intent.putExtras(b);
        // PhotoUploadController and PickerController both match this PHOTO_SELECT_CROP request
        // code in onActivityResult to recognise the crop result.
        activity.startActivityForResult(intent, Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP);
    }

    public void init() {
        super.init();
        // Must follow super.init() so this directory is the one in effect afterwards.
        this.savadirectory = ModulesManager.pathModule().getResourceStorageMediaPath();
    }

    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        LogUtils.d(TAG, "result.getUri(): " + result.getUri().getPath());
        // The model points at the cropped file on local storage, flagged internal and typed as an
        // image.
        PhotoModel photoModel = new PhotoModel("");
        photoModel.setInternalFile(true);
        photoModel.setType("image");
        photoModel.setAbsoluteFileSystemPath(result.getUri().getPath());
        // Receivers cast the extra to ArrayList, so a list is returned even for a single photo.
        ArrayList<PhotoModel> photoModels = new ArrayList<>();
        photoModels.add(photoModel);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PhotoUploadController", photoModels);
        intent.putExtras(bundle);
        // The callers check for RESULT_OK before reading the list.
        setResult(RESULT_OK, intent);
        finish();
    }
}
