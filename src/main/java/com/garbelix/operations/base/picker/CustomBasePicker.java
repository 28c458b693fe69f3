/*
 * Base for pickers that open an in-app photo selector screen and read its answer from the returned
 * extras. A call to pickup stores the limit and item id in public fields. It then opens the picker
 * at once, or, when read-storage access is missing on API 23 and later, first asks for it through
 * EasyPermission and opens the picker only once access is granted. Subclasses supply the screen
 * launch and the two request codes, and onActivityResult turns the returned Bundle into a
 * PickResult.
 */
package com.garbelix.operations.base.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.PermissionHelperKt;
import com.garbelix.operations.utils.easypermission.EasyPermission;
import com.garbelix.operations.utils.easypermission.EasyPermissionResult;
import com.garbelix.photoselector.model.PhotoModel;

import java.util.List;

/**
 * Custom Base Picker
 */
public abstract class CustomBasePicker implements IPicker {

	private static final String TAG = "CustomPicker";

	public Activity activity;

	/**
	 * Held only while a permission request is pending, so that onRequestPermissionsResult can
	 * forward the system callback to it; each of the three result callbacks sets it back to null.
	 */
	public EasyPermission easyPermission;

	/**
	 * Set by pickup and read later by the subclass openPicker when it fills the launch Bundle, so
	 * pickup must run before openPicker.
	 */
	public int currentLimitCount;

	public String currentItemId;

	public CustomBasePicker(Activity activity) {
		this.activity = activity;
	}

	abstract public void openPicker();

	abstract public int getRequestCode();

	abstract public int getPermissionsRequestCode();

	/**
	 * Any exception, for example when no view currently has focus, is logged and swallowed so that
	 * opening the picker still goes ahead.
	 */
	public void hideKeyboard(Activity activity){
		try {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive() && activity.getCurrentFocus().getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}catch (Exception e){
			LogUtils.e(TAG,"",e);
		}
	}

	@Override
	public PickResult onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null return tells the caller that this result belongs to some other request code.
		if(requestCode != getRequestCode()){
			return null;
		}

		if(resultCode != Activity.RESULT_OK){
			PickResult pickResult = new PickResult();
			pickResult.setStatus(PickResult.Status.CANCEL);
			return pickResult;
		}

		if(data == null || data.getExtras() == null){
			return null;
		}

		// Only the string "0" maps to "image"; any other value, including a missing TYPE, gives
		// "video".
		String type = "0".equals(data.getExtras().getString("TYPE")) ? "image" : "video";
		List<PhotoModel> fileDatas = (List<PhotoModel>) data.getExtras().getSerializable("photos");
		String itemId = data.getExtras().getString("item_id");
		// Both a non-empty photo list and a non-empty item id are required; otherwise the result
		// is FAILURE but still carries the type.
		if (fileDatas == null || fileDatas.isEmpty() || (TextUtils.isEmpty(itemId))) {
			PickResult pickResult = new PickResult();
			pickResult.setStatus(PickResult.Status.FAILURE);
			pickResult.setType(type);
			return pickResult;
		}

		PickResult pickResult = new PickResult();
		pickResult.setStatus(PickResult.Status.SUCCESS);
		pickResult.setType(type);
		pickResult.setFileBeans(fileDatas);
		return pickResult;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(easyPermission != null){
			easyPermission.onRequestPermissionsResult(requestCode, permissions,
					grantResults,activity);
		}
	}

	@Override
	public void pickup(int limitCount, String itemId,String extra) {
		currentLimitCount = limitCount;
		currentItemId = itemId;

		if (PermissionHelperKt.lacksPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// Below API 23 nothing happens here: neither a permission request nor the picker is
			// started.
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
				requestPermissions();
			}else {
				LogUtils.i(TAG, "do nothing, API:" + Build.VERSION.SDK_INT);
			}
		} else {
			openPicker();
		}
	}

	public void requestPermissions(){
		LogUtils.i(TAG,"shouldShowRequestPermissionRationale:"+ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_EXTERNAL_STORAGE));

		easyPermission = new EasyPermission();
		easyPermission.setContext(activity);
		easyPermission.setRequestCode(getPermissionsRequestCode());
		easyPermission.setPerms(Manifest.permission.READ_EXTERNAL_STORAGE);
		easyPermission.setResult(new EasyPermissionResult() {
			@Override
			public boolean onDismissAsk(int requestCode, List<String> perms) {
				if(requestCode == getPermissionsRequestCode()){
					LogUtils.d(TAG,"onPermissionsDismissAsk");
				}
				easyPermission = null;
				return true;
			}

			@Override
			public void onPermissionsAccess(int requestCode) {
				super.onPermissionsAccess(requestCode);

				// The picker opens only when the granted request code matches this picker's own
				// permission code.
				if(requestCode == getPermissionsRequestCode()){
					LogUtils.i(TAG,"onPermissionsAccess");
					openPicker();
				}

				easyPermission = null;
			}

			@Override
			public void onPermissionsDismiss(int requestCode, List<String> perms) {
				super.onPermissionsDismiss(requestCode, perms);
				if(requestCode == getPermissionsRequestCode()){
					LogUtils.d(TAG,"onPermissionsDismiss");
				}
				easyPermission = null;
			}
		});

		easyPermission.requestPermission();
	}
}
