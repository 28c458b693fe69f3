/*
 * Base for pickers that use the system document or content chooser through an Intent rather than
 * an in-app screen. pickup hides the soft keyboard, then calls pickUpSingle when the limit is
 * exactly 1 and pickUpMultiple otherwise. It waits 300 ms first if the input method was accepting
 * text. When the chooser returns, createPhotoModels reads either the single Uri or the ClipData
 * items and checks each one's mime type and size against the subclass rules. It then builds
 * PhotoModel entries with an id, a hashed file name, a size and a path, while subclasses supply
 * the limits, type checks and error messages.
 */
package com.garbelix.operations.base.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.PhotoSelectorHelper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Intent Base Picker
 */
public abstract class IntentBasePicker implements IPicker {

	private static final String TAG = "BaseMediaPicker";

	public Activity activity;

	/**
	 * Static, so switching it off silences the failure toasts of every picker instance at once.
	 */
	public static boolean S_ALLOW_TOAST_FAILED = true;

	/**
	 * Set in pickupI and read later in createPhotoModels to reject a multi-select result with too
	 * many items.
	 */
	public int currentLimitCount;

	public String currentItemId;

	public IntentBasePicker(Activity activity) {
		this.activity = activity;
	}

	abstract public void pickUpSingle();

	abstract public void pickUpMultiple();

	abstract public long getFileMaxSize();

	abstract public boolean isMimeTypeValid(String mimeType);

	abstract public String getType(String mimeType);

	abstract public void showFileTooLargeError();

	abstract public void showFileFormatIllegalError();

	abstract public void showCountMaxError();

	public PickResult createPhotoModels(int resultCode, Intent data){
		PickResult result = new PickResult();
		if (resultCode != Activity.RESULT_OK) {
			LogUtils.i(TAG, "resultCode:" + resultCode);
			result.setStatus(PickResult.Status.CANCEL);
			return result;
		}

		if (data == null) {
			LogUtils.e(TAG, "data is null");
			result.setStatus(PickResult.Status.CANCEL);
			return result;
		}

		// On API levels below 16 every result is reported as CANCEL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// A single selection arrives in getData, while a multiple selection arrives in
			// ClipData with getData null.
			if (data.getData() != null) {
				LogUtils.i(TAG, "pick up one pic");
				Uri uri = data.getData();
				LogUtils.d(TAG, "uri:" + uri.toString());

				String mimeType = activity.getContentResolver()
						.getType(uri);
				LogUtils.i(TAG, "mimeType:" + mimeType);
				if(!isMimeTypeValid(mimeType)){
					LogUtils.i(TAG, "invalid mimeType:" + mimeType);
					result.setStatus(PickResult.Status.FAILURE);
					showFileFormatIllegalError();
					return result;
				}

				FileInfo fileInfo = getFileInfo(mimeType,uri);
				// The check uses >=, so a file of exactly the maximum size is rejected; a size of
				// 0 from getFileInfo always passes.
				if(fileInfo.fileSize >=getFileMaxSize()){
					result.setStatus(PickResult.Status.FAILURE);
					showFileTooLargeError();
					return result;
				}

				PhotoModel photoModel = new PhotoModel("");
				photoModel.setId(getIdForUri(uri));
				photoModel.setType(getType(mimeType));
				photoModel.setAbsoluteFileSystemPath(PhotoSelectorHelper.getRealPathFromURI(activity,photoModel.getFinalUri()));
				photoModel.setName(fileInfo.name);
				photoModel.setSize(fileInfo.fileSize);
				photoModel.setUri(uri.toString());
				ArrayList<PhotoModel> fileDatas = new ArrayList<>();
				fileDatas.add(photoModel);

				result.setStatus(PickResult.Status.SUCCESS);
				result.setFileBeans(fileDatas);

				return result;
			} else {
				if (data.getClipData() == null) {
					LogUtils.e(TAG, "getClipData is null.");
					result.setStatus(PickResult.Status.CANCEL);
					return result;
				}

				LogUtils.i(TAG, "pick up mutil pic:" + data.getClipData().getItemCount());
				// Example: with a limit of 9 and 10 items chosen, the whole result is FAILURE and
				// no item is kept.
				if(data.getClipData().getItemCount() > currentLimitCount){
					LogUtils.i(TAG, "Exceed maximum quantity, pick:"+data.getClipData().getItemCount()+",wanted:"+currentLimitCount);
					result.setStatus(PickResult.Status.FAILURE);
					showCountMaxError();
					return result;
				}
				ArrayList<PhotoModel> fileDatas = new ArrayList<>();
				for (int i = 0; i < data.getClipData().getItemCount(); i++) {
					Uri uri = data.getClipData().getItemAt(i).getUri();
					LogUtils.d(TAG, "index:" + i);
					LogUtils.d(TAG, "uri:" + uri.toString());

					String mimeType = activity.getContentResolver()
							.getType(uri);
					LogUtils.i(TAG, "mimeType:" + mimeType);
					// Checking stops at the first item that fails, and the whole result becomes
					// FAILURE even if earlier items were valid.
					if(!isMimeTypeValid(mimeType)){
						LogUtils.i(TAG, "index:"+i+", invalid mimeType:" + mimeType);
						result.setStatus(PickResult.Status.FAILURE);
						showFileFormatIllegalError();
						return result;
					}

					FileInfo fileInfo = getFileInfo(mimeType,uri);
					if(fileInfo.fileSize >=getFileMaxSize()){
						result.setStatus(PickResult.Status.FAILURE);
						showFileTooLargeError();
						return result;
					}

					PhotoModel photoModel = new PhotoModel("");
					photoModel.setId(getIdForUri(uri));
					photoModel.setType(getType(mimeType));
					photoModel.setAbsoluteFileSystemPath(PhotoSelectorHelper.getRealPathFromURI(activity,photoModel.getFinalUri()));
					photoModel.setName(fileInfo.name);
					photoModel.setUri(uri.toString());
					photoModel.setSize(fileInfo.fileSize);
					fileDatas.add(photoModel);
				}


				result.setStatus(PickResult.Status.SUCCESS);
				result.setFileBeans(fileDatas);

				return result;
			}

		}else{
			result.setStatus(PickResult.Status.CANCEL);
			return result;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	private void pickupI(final int limitCount, final String itemId,String extra) {
		currentLimitCount = limitCount;
		currentItemId = itemId;

		// A limit of exactly 1 opens a single-choice chooser; any other value, including 0 or a
		// negative one, opens the multiple-choice chooser.
		if (1 == limitCount) {
			pickUpSingle();
		} else {
			pickUpMultiple();
		}
	}

	/**
	 * Holds what getFileInfo reads for one Uri; the defaults of 0 and the empty string stay when
	 * the provider gives no value.
	 */
	public class FileInfo {
		//文件大小
		public long fileSize = 0;
		//文件名
		public String name = "";
	}

	/**
	 * Tries the Uri's last path segment first, taking the part after the first colon when there is
	 * one. Example: the segment "image:42" splits to "42" and gives 42, and a plain "17" gives 17.
	 */
	private long getIdForUri(Uri uri) {
		String lastPathSegment = uri.getLastPathSegment();
		LogUtils.i(TAG,"LastPathSegment:"+lastPathSegment);
		String[] idLabels = lastPathSegment.split(":");
		if (idLabels.length > 1) {
			lastPathSegment = idLabels[1];
		}
		try {
			return Long.parseLong(lastPathSegment);
		}catch (Exception e){
			LogUtils.i(TAG,"getIdForUri failed");
			LogUtils.d(TAG,"",e);
		}

		// When the segment is not a number and the Uri is a content Uri, the _ID column is
		// queried; -1 is returned when no row is found or the query throws.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			long videoId = -1;
			try {
				cursor = activity.getContentResolver().query(uri, //
						new String[]{MediaStore.Video.Media._ID}, //
						null, //
						null, //
						null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
						if (idIndex > -1) {
							videoId = cursor.getLong(idIndex);
						}
					}
					cursor.close();
				}
				return videoId;
			}catch (Exception e){
				LogUtils.i(TAG,"getIdForUri query failed");
				LogUtils.d(TAG,"",e);
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return -1;
	}

	public FileInfo getFileInfo(String mimeType,Uri uri){
		FileInfo info = new FileInfo();
		Cursor returnCursor = null;
		try {
			// Reads OpenableColumns SIZE and DISPLAY_NAME from the first row that the provider
			// returns.
			returnCursor = activity.getContentResolver().query(uri, null, null, null, null);
			if (returnCursor != null && returnCursor.moveToFirst()) {
				int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
				if(!returnCursor.isNull(sizeIndex)) {
					info.fileSize = returnCursor.getLong(sizeIndex);
				}
				int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if(!returnCursor.isNull(nameIndex)) {
					info.name = returnCursor.getString(nameIndex);
					// The display name is replaced by its MD5 string and an extension from the
					// mime type is then added; with no display name the result is "." followed by
					// the extension.
					info.name = new MD5().getMD5ofStr(info.name);
				}
				String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
				info.name = info.name + "." + extension;
			}
		} catch (Exception e) {
			LogUtils.e(TAG,"",e);
			// If the query throws, the size stays 0 and the name becomes a random UUID plus the
			// extension.
			String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			info.name = UUID.randomUUID().toString() + "." + extension;
		} finally {
			if (returnCursor != null){
				returnCursor.close();
			}
		}
		LogUtils.i(TAG,"name:"+info.name+",size:"+info.fileSize);

		return info;
	}

	@Override
	public void pickup(final int limitCount, final String itemId,final String extra) {
		LogUtils.d(TAG, "want to pickup count:" + limitCount);

		//隐藏键盘
		View view = activity.getCurrentFocus();
		boolean isActive = false;
		try {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null) {
				// A null focus view throws here; the exception is caught and logged, and picking
				// goes on with isActive left false.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				LogUtils.d(TAG, "isActive:" + imm.isActive());
				LogUtils.d(TAG, "isActive view:" + imm.isActive(view));
				LogUtils.d(TAG, "isAcceptingText :" + imm.isAcceptingText());
				isActive = imm.isAcceptingText();
			}
		}catch (Exception e){
			LogUtils.e(TAG,"",e);
		}

		try {
			// The chooser opens at once unless a focused view exists and the input method reports
			// that it accepts text. In that case it is posted 300 ms later on that view, giving
			// the keyboard time to hide.
			if (view == null || !isActive) {
				pickupI(limitCount, itemId,extra);
			}else{
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							pickupI(limitCount, itemId,extra);
						}catch (Exception e){
							LogUtils.e(TAG,"",e);
						}
					}
				}, 300);
			}
		}catch (Exception e){
			LogUtils.e(TAG,"",e);
		}
	}
}
