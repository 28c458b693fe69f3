/*
 * Image-only variant of the custom picker: it launches PhotoSelectorActivity with the stored
 * limit, the item id and TYPE "0", which CustomBasePicker.onActivityResult reads back as "image".
 */
package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garbelix.operations.utils.Constant;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;

/**
 * Use customized interface
 */
public class CustomImagePicker extends CustomBasePicker {

	private static final String TAG = "CustomImagePicker";

	public CustomImagePicker(Activity activity) {
		super(activity);
	}

	@Override
	public int getRequestCode() {
		return Constant.ACTIVITY_RESULT_CODE.OPEN_PHOTO_SELECTOR_REQUEST_CODE;
	}

	@Override
	public int getPermissionsRequestCode() {
		return Constant.ACTIVITY_RESULT_CODE.REQUEST_CODE_ASK_PERMISSIONS;
	}

	@Override
	public void openPicker() {

		hideKeyboard(activity);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The launch is posted 600 ms later on a Handler created on the UI thread, after
				// hideKeyboard has run, so the Bundle reads currentLimitCount and currentItemId at
				// that later moment.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putInt("limit_select_count", currentLimitCount);
						bundle.putString("item_id", currentItemId);
						bundle.putString("TYPE", "0");

						Intent intent = new Intent();
						intent.setClass(activity, PhotoSelectorActivity.class);
						intent.putExtras(bundle);

						// Uses the same code that getRequestCode returns, so the result passes the
						// check in onActivityResult.
						activity.startActivityForResult(intent,
								Constant.ACTIVITY_RESULT_CODE.OPEN_PHOTO_SELECTOR_REQUEST_CODE);
					}
				}, 600);
			}
		});
	}
}
