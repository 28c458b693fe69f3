package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.garbelix.operations.sdk.R;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.OPSToastUtils;

/**
 * Select pictures through the intent
 */
public class IntentImagePicker extends IntentBasePicker {

	private static final String TAG = "IntentImagePicker";

	/**
	 * 104857600 is 100 × 1024 × 1024 bytes, and createPhotoModels rejects files whose size is
	 * equal or greater.
	 */
	private static final long PIC_MAX_SIZE = 104857600L;//100M

	private static final long PIC_MAX_SIZE_M = 100;

	public IntentImagePicker(Activity activity) {
		super(activity);
	}

	@Override
	public void pickUpSingle() {
		LogUtils.i(TAG, "pickUpSingle");
		Intent intent = null;
		// ACTION_OPEN_DOCUMENT exists from API 19; if no activity on the device can handle it,
		// ACTION_GET_CONTENT is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		try {
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		intent.setType("image/*");
		// Asks the chooser for local content only. CATEGORY_OPENABLE limits it to Uris that can be
		// opened as streams and queried for OpenableColumns, which getFileInfo relies on.
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// setFlags replaces any flags already on the intent with read-permission granting alone.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, Constant.ACTIVITY_RESULT_CODE.PICK_UP_SINGLE_IMAGE);
	}

	@Override
	public void pickUpMultiple() {
		LogUtils.i(TAG, "pickUpMultiple");
		Intent intent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		try {
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		intent.setType("image/*");
		// EXTRA_ALLOW_MULTIPLE is added only on API 19 and later. The count limit is not passed to
		// the chooser and is checked afterwards in createPhotoModels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, Constant.ACTIVITY_RESULT_CODE.PICK_UP_MULTIPLE_IMAGE);
	}

	@Override
	public long getFileMaxSize() {
		return PIC_MAX_SIZE;
	}

	@Override
	public void showFileTooLargeError() {
		// Returns early when the shared S_ALLOW_TOAST_FAILED flag is off; the same check guards
		// the other two error toasts.
		if (!S_ALLOW_TOAST_FAILED) {
			return;
		}


		OPSToastUtils.sharedInstance().show(R.string.ops_a_send_file_error_for_intent_image_too_large);
	}

	@Override
	public void showFileFormatIllegalError() {
		if (!S_ALLOW_TOAST_FAILED) {
			return;
		}

		OPSToastUtils.sharedInstance().show(R.string.ops_a_send_file_error_for_intent_format_illegal);
	}

	@Override
	public void showCountMaxError() {
		if (!S_ALLOW_TOAST_FAILED) {
			return;
		}
		OPSToastUtils.sharedInstance().show(R.string.ops_a_send_file_error_for_intent_image_count_max);
	}

	@Override
	public boolean isMimeTypeValid(String mimeType) {
		// Any mime type containing "image" passes except those containing "gif". A null mime type
		// is not valid.
		if(mimeType != null && mimeType.contains("image")){
			if(mimeType.contains("gif")){
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public String getType(String mimeType) {
		return "image";
	}

	@Override
	public PickResult onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code returns null, meaning the result is not this picker's.
		if(requestCode == Constant.ACTIVITY_RESULT_CODE.PICK_UP_SINGLE_IMAGE || requestCode == Constant.ACTIVITY_RESULT_CODE.PICK_UP_MULTIPLE_IMAGE){
			PickResult pickResult = createPhotoModels(resultCode,data);
			pickResult.setType("image");
			return pickResult;
		}

		return null;
	}
}
