/*
 * Photo selection screen that hands its outcome to the ResourceUploader found under the
 * UPLOADER_KEY extra. init looks up the uploader and asks for permission to read storage. The
 * photo grid is filled only after permission is granted, and a refusal delivers null and closes
 * the screen. A multi-selection is filtered by the uploader through ExcutorUtils and delivered.
 * Picking a single photo opens PhotoCropController, whose result returns through onActivityResult.
 * Each outcome handled here ends in finishWithResult.
 */
package com.garbelix.resourcestorage.ui;

import ops.core.storage.upload.ResourceUploader;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.easypermission.EasyPermission;
import com.garbelix.operations.utils.easypermission.EasyPermissionResult;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorBaseActivity;
import com.garbelix.photoselector.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadController extends PhotoSelectorBaseActivity {
    private static final String TAG = "PhotoUploadController";
    private EasyPermission permission;
    private String uploadKey;
    private ResourceUploader uploader;

    /**
     * Fills the given controller's photo data; called from the permission callback only once
     * access is granted.
     */
    public static void initPhotos(PhotoUploadController controller) {
        controller.initPhotoData();
    }

    public static void startMultiUpload(Activity context, String key) {
        // Type "0" is the multi-select grid and "3" one photo that goes to cropping, as in
        // PickerController.
        launchWithType(context, "0", key);
    }

    public static void startSingleUpload(Activity context, String key) {
        launchWithType(context, "3", key);
    }

    private static void launchWithType(Activity context, String type, String key) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoUploadController.class);
        // Both types get Constant.PhotoUpload.LIMIT_COUNT here, unlike PickerController, which
        // passes 1 for the crop flow.
        intent.putExtra("limit_select_count", Constant.PhotoUpload.LIMIT_COUNT);
        intent.putExtra("TYPE", type);
        intent.putExtra("UPLOADER_KEY", key);
        context.startActivity(intent);
    }

    /**
     * Kept in a field so onRequestPermissionsResult can forward the system's answer to this
     * EasyPermission.
     */
    private void checkPermission() {
        this.permission = new EasyPermission();
        this.permission.setContext(this);
        this.permission.setRequestCode(Constant.ACTIVITY_RESULT_CODE.REQUEST_CODE_ASK_PERMISSIONS);
        this.permission.setPerms("android.permission.READ_EXTERNAL_STORAGE");
        this.permission.setResult(new EasyPermissionResult() {
            // Declining the request, in either callback, delivers null and closes the screen, the
            // same as a cancel.
            public boolean onDismissAsk(int requestCode, List<String> list) {
                LogUtils.i(PhotoUploadController.TAG, "onPermissionsDismissAsk");
                PhotoUploadController.deliverResult(PhotoUploadController.this, null);
                PhotoUploadController.this.finish();
                return true;
            }

            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                PhotoUploadController.initPhotos(PhotoUploadController.this);
                LogUtils.i(PhotoUploadController.TAG, "onPermissionsAccess");
            }

            public void onPermissionsDismiss(int requestCode, List<String> list) {
                super.onPermissionsDismiss(requestCode, list);
                LogUtils.i(PhotoUploadController.TAG, "onPermissionsDismiss");
                PhotoUploadController.deliverResult(PhotoUploadController.this, null);
                PhotoUploadController.this.finish();
            }
        });
        this.permission.requestPermission();
    }

    /**
     * With no uploader registered under the key, the result is dropped but the screen still
     * finishes.
     */
    private void finishWithResult(ArrayList<PhotoModel> uploadResult) {
        if (this.uploader != null) {
            this.uploader.deliver(uploadResult);
        }
        finish();
    }

    public void init() {
        super.init();
        LogUtils.d(TAG, "init");
        // A missing extra gives a null key, which is still passed to the module lookup.
        this.uploadKey = getIntent().getStringExtra("UPLOADER_KEY");
        LogUtils.d(TAG, "uploadKey:" + this.uploadKey);
        this.uploader = ModulesManager.getResourceStorageModule().getResourceUploader(this.uploadKey);
        // The grid is not filled here; initPhotos runs from the grant callback after this request.
        checkPermission();
        ImageLoaderHelper.initImageLoader(this);
    }

    /**
     * The uploader decides which of the chosen photos are kept; this needs a registered uploader
     * and runs inside the ExcutorUtils task from onPhotoSelectFinish.
     */
    public ArrayList<PhotoModel> uploadSelected(ArrayList<PhotoModel> photos) {
        return this.uploader.filterPhotos(photos);
    }

    public static void deliverResult(PhotoUploadController controller, ArrayList<PhotoModel> result) {
        controller.finishWithResult(result);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP == requestCode) {
            // Any result other than RESULT_OK from the crop screen is treated as a cancel and
            // delivers null.
            if (RESULT_OK == resultCode) {
                // The list is read under the PhotoUploadController key that PhotoCropController
                // puts in its result.
                finishWithResult((ArrayList<PhotoModel>) data.getExtras().getSerializable("PhotoUploadController"));
                return;
            }
            finishWithResult(null);
        }
    }

    public void onPhotoSelectCancel() {
        super.onPhotoSelectCancel();
        finishWithResult(null);
    }

    public void onPhotoSelectFinish(final ArrayList<PhotoModel> selected) {
        super.onPhotoSelectFinish(selected);
        // Filtering and delivery run through ExcutorUtils, so finishWithResult is called from
        // whatever thread that task runs on.
        ExcutorUtils.execute(new Runnable() {
            public void run() {
                PhotoUploadController.deliverResult(PhotoUploadController.this, PhotoUploadController.this.uploadSelected(selected));
            }
        });
    }

    public void onPhotoSelected(PhotoModel photo) {
        super.onPhotoSelected(photo);
        // A single selection does not finish this screen; it waits for the crop result in
        // onActivityResult.
        PhotoCropController.launch(this, photo);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The field is null until checkPermission has built the request, and then the answer is
        // not forwarded.
        if (this.permission != null) {
            this.permission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }
}
