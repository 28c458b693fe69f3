/*
 * Screen with a loading spinner that opens a picker through PickerManager and passes what comes
 * back to the ResourceUploader registered under UPLOADER_KEY. onCreate reads the type, limit and
 * key and creates the manager and uploader, and the first onResume starts the pick. In
 * onActivityResult a cancel delivers null and a failure calls fail. Type "0" filters and delivers
 * all picked photos through ExcutorUtils. Any other type sends the first photo to
 * PhotoCropController and delivers its result when the PHOTO_SELECT_CROP request returns.
 */
package com.garbelix.resourcestorage.ui;

import ops.core.storage.upload.ResourceUploader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.garbelix.operations.base.picker.PickResult;
import com.garbelix.operations.base.picker.PickerManager;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.brateno.R;

import java.util.ArrayList;

public class PickerController extends Activity {
    private static final String TAG = "PickerController";
    /**
     * The default 3 is always overwritten in onCreate, where a missing extra gives 9.
     */
    private int limitSelectCount = 3;
    private ProgressBar progressBar;
    private boolean pickStarted = false;
    private PickerManager pickerManager;
    private String type;
    private String uploadKey;
    private ResourceUploader uploader;

    public static void startCropPick(Activity context, String uploadKey) {
        // The limit is 1 because only the first picked photo is ever cropped.
        launch(context, "3", uploadKey, 1);
    }

    public static void startMultiPick(Activity context, String uploadKey) {
        launch(context, "0", uploadKey, Constant.PhotoUpload.LIMIT_COUNT);
    }

    private static void launch(Activity context, String type, String uploadKey, int limitCount) {
        Intent intent = new Intent();
        intent.setClass(context, PickerController.class);
        intent.putExtra("limit_select_count", limitCount);
        intent.putExtra("TYPE", type);
        intent.putExtra("UPLOADER_KEY", uploadKey);
        context.startActivity(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtils.i(TAG, "onActivityResult requestCode:" + requestCode);
        // A non-null PickResult is handled as a picker reply; the request code is checked against
        // the crop request only when it is null.
        final PickResult pickResult = this.pickerManager.onActivityResult(requestCode, resultCode, intent);
        if (pickResult != null) {
            if (pickResult.getStatus() == PickResult.Status.CANCEL) {
                LogUtils.i(TAG, "pick CANCEL.");
                // A cancel delivers null while a failure calls fail, so the uploader sees two
                // different outcomes.
                this.uploader.deliver(null);
                finish();
            } else if (pickResult.getStatus() == PickResult.Status.FAILURE) {
                LogUtils.i(TAG, "pick FAILURE.");
                this.uploader.fail();
                finish();
            } else {
                LogUtils.i(TAG, "pickResult:" + (pickResult.getPhotoModels() == null ? 0 : pickResult.getPhotoModels().size()) + ",type:" + this.type);
                if ("0".equals(this.type)) {
                    ExcutorUtils.execute(new Runnable() {
                        public void run() {
                            // An exception from filtering or delivery is logged and swallowed;
                            // finish runs after the attempt either way.
                            try {
                                PickerController.getUploader(PickerController.this).deliver(PickerController.getUploader(PickerController.this).filterPhotos(pickResult.getPhotoModels()));
                            } catch (Exception e) {
                                LogUtils.e(PickerController.TAG, "", e);
                            }
                            PickerController.this.finish();
                        }
                    });
                } else if (pickResult.getPhotoModels() == null || pickResult.getPhotoModels().size() == 0) {
                    LogUtils.e(TAG, "pick result is null or size is 0.");
                    this.uploader.fail();
                    finish();
                } else {
                    // Any photos after the first are ignored, and the screen stays open until the
                    // crop result comes back.
                    PhotoCropController.launch(this, pickResult.getPhotoModels().get(0));
                }
            }
        } else if (Constant.ACTIVITY_RESULT_CODE.PHOTO_SELECT_CROP == requestCode) {
            if (RESULT_OK == resultCode) {
                try {
                    // Raw ArrayList cast of the crop controller's one-element list; if reading or
                    // delivering throws, it is only logged and the screen still finishes.
                    this.uploader.deliver((ArrayList) intent.getExtras().getSerializable("PhotoUploadController"));
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            } else {
                // A crop that ends with any other result code is reported as null, like a picker
                // cancel.
                this.uploader.deliver(null);
            }
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_picker);
        this.progressBar = findViewById(com.garbelix.operations.sdk.R.id.pb_loading);
        // Shown from creation; nothing in this class hides it before the screen finishes.
        this.progressBar.setVisibility(View.VISIBLE);
        this.limitSelectCount = getIntent().getIntExtra("limit_select_count", 9);
        this.type = getIntent().getStringExtra("TYPE");
        this.uploadKey = getIntent().getStringExtra("UPLOADER_KEY");
        LogUtils.i(TAG, "onCreate type:" + this.type + ", limitSelectCount:" + this.limitSelectCount);
        LogUtils.d(TAG, "uploadKey:" + this.uploadKey);
        ImageLoaderHelper.initImageLoader(this);
        // Must exist before the first onResume, which uses it to start the pick, and before
        // onActivityResult reads it.
        this.pickerManager = new PickerManager(true, this);
        // A missing UPLOADER_KEY extra gives a null key, which is still passed to the lookup.
        this.uploader = ModulesManager.getResourceStorageModule().getResourceUploader(this.uploadKey);
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
    }

    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        // The picker is opened only once, on the first resume
        if (!this.pickStarted) {
            // Uses the selection limit read from the intent in onCreate.
            this.pickerManager.pickupImage(this.limitSelectCount, "1", "");
            this.pickStarted = true;
        }
    }

    /**
     * Static accessor that the ExcutorUtils task in onActivityResult uses to reach this
     * controller's uploader.
     */
    public static ResourceUploader getUploader(PickerController controller) {
        return controller.uploader;
    }
}
