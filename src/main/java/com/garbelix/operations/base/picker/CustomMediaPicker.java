/*
 * Media variant of the custom picker that can offer video as well as images. pickup reads an
 * optional JSON extra to set isDegradation before handing off to the base flow. openPicker later
 * turns that flag into the TYPE sent to PhotoSelectorActivity.
 */
package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;

import org.json.JSONObject;

/**
 * Custom Media Picker
 */
public class CustomMediaPicker extends CustomBasePicker{

	private static final String TAG = "CustomMediaPicker";

	/**
	 * True by default and changed only when the extra carries allowPickingVideo, so a value set by
	 * one call stays for later calls that omit the key.
	 */
	public boolean isDegradation = true;

	public CustomMediaPicker(Activity activity) {
		super(activity);
	}

	@Override
	public int getRequestCode() {
		return Constant.ACTIVITY_RESULT_CODE.OPEN_PHOTO_SELECTOR_REQUEST_CODE_2;
	}

	@Override
	public int getPermissionsRequestCode() {
		return Constant.ACTIVITY_RESULT_CODE.REQUEST_CODE_ASK_PERMISSIONS_2;
	}

	@Override
	public void openPicker() {

		hideKeyboard(activity);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putInt("limit_select_count", currentLimitCount);
						bundle.putString("item_id", currentItemId);
						// Example: the extra {"allowPickingVideo":true} makes isDegradation false,
						// so TYPE is "1"; with no key, or with false, TYPE is "2".
						if(isDegradation){
							bundle.putString("TYPE", "2");
						}else{
							bundle.putString("TYPE", "1");
						}
						

						Intent intent = new Intent();
						intent.setClass(activity, PhotoSelectorActivity.class);
						intent.putExtras(bundle);

						activity.startActivityForResult(intent,
								Constant.ACTIVITY_RESULT_CODE.OPEN_PHOTO_SELECTOR_REQUEST_CODE_2);
					}
				}, 600);
			}
		});
	}

	@Override
	public void pickup(int limitCount, String itemId,String extra) {
		if(!TextUtils.isEmpty(extra)){
			try {
				JSONObject jsonObject = new JSONObject(extra);
				// Malformed JSON or a non-boolean value throws; the exception is logged, the flag
				// stays as it was, and pickup still goes on.
				if(!jsonObject.isNull("allowPickingVideo")){
					isDegradation = !jsonObject.getBoolean("allowPickingVideo");
				}
			}catch (Exception e){
				LogUtils.e(TAG,"",e);
			}
		}
		super.pickup(limitCount, itemId,extra);
	}
}
