/*
 * Lets the user pick photos, or photos and videos, up to a count limit from a grid of recent media
 * or of a chosen album, and returns the picks to the caller. onCreate reads the limit,
 * pre-selected paths, item id and type from the intent, chooses a mixed or photo-only domain by
 * type, and asks that domain to load the recent list and the album list through the two listener
 * fields. Every grid load resets the selection. Checkbox changes from the adapter arrive in
 * onCheckedChanged, which keeps the ordered selected list, renumbers it from 1 and sets the
 * adapter's limit dimming; ok() sends that list back as a serializable extra.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.photoselector.domain.MixedSelectorDomain;
import com.garbelix.photoselector.domain.PhotoSelectorDomain;
import com.garbelix.photoselector.domain.SelectorDomain;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.AnimationUtil;
import com.garbelix.photoselector.util.BitmapManager;
import com.garbelix.photoselector.util.CommonUtils;
import com.brateno.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity implements PhotoItem.onItemClickListener, PhotoItem.onPhotoItemCheckedListener, AdapterView.OnItemClickListener, OnClickListener {
	
	public final static String SELECT_PATHS = "select_paths";
	public final static String LIMIT_SELECT_COUNT = "limit_select_count";
	private final static long VIDEO_MAX_SIZE_M = 50; // video max size
	private final static long PIC_MAX_SIZE_M = 100; // picture max size
	/**
	 * Limits are kept in megabytes for the toast text and in bytes for comparison: 50 MB is
	 * 52,428,800 bytes and 100 MB is 104,857,600 bytes.
	 */
	private final static long VIDEO_MAX_SIZE = VIDEO_MAX_SIZE_M * 1024 * 1024; // video max size
	private final static long PIC_MAX_SIZE = PIC_MAX_SIZE_M * 1024 * 1024; // picture max size
	public final static String ITEM_ID = "item_id";
	public final static String SELECTED_PHOTOS = "photos";
	public final static String TYPE = "TYPE";
	/**
	 * Values of the TYPE extra; only TYPE_MIXED picks the mixed domain, and any other value or no
	 * extra gives the photo-only domain.
	 */
	public final static String TYPE_IMAGE = "0";
	public final static String TYPE_MIXED = "1";
	public final static String TYPE_MIXED_DEGRADATION = "2";
	private final static String TAG = "PhotoSelectorActivity";
	/**
	 * Overwritten in onCreate, where an intent without the extra gives 9.
	 */
	private int limitSelectCount = 3;
	/**
	 * Paths passed in by the caller through SELECT_PATHS; isSelected is the only reader.
	 */
	private List<String> selectedPaths = new ArrayList<String>();
	private String itemId;
	private String type;
	private SelectorDomain photoSelectorDomain;
	
	private GridView gvPhotos;
	private ListView lvAblum;
	private PhotoSelectorAdapter photoAdapter;
	private Button btnOk;
	private TextView tvTitle, tvAlbum, tvPreview;
	private AlbumAdapter albumAdapter;
	private RelativeLayout layoutAlbum;
	
	/**
	 * The user's picks in the order they were checked; each cell's shown number is its position
	 * here plus one, and ok() and priview() both pass this list.
	 */
	private ArrayList<PhotoModel> selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ops_a_activity_ts_photoselector);
		
		selected = new ArrayList<PhotoModel>();
		limitSelectCount = getIntent().getIntExtra(LIMIT_SELECT_COUNT, 9);
		ArrayList<String> selectedPathList = getIntent().getStringArrayListExtra(SELECT_PATHS);
		if(selectedPathList != null) {
			selectedPaths.addAll(selectedPathList);
		}
		itemId = getIntent().getStringExtra(ITEM_ID);
		type = getIntent().getStringExtra(TYPE);
		
		if (TYPE_MIXED.equals(type)) {
			photoSelectorDomain = new MixedSelectorDomain(getApplicationContext());
		} else {
			photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
		}
		
		tvTitle = (TextView) findViewById(R.id.tv_title_lh);
		gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
		lvAblum = (ListView) findViewById(R.id.lv_ablum_ar);
		btnOk = (Button) findViewById(R.id.btn_right_lh);
		tvAlbum = (TextView) findViewById(R.id.tv_album_ar);
		tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
		layoutAlbum = (RelativeLayout) findViewById(R.id.layout_album_ar);
		
		btnOk.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvPreview.setOnClickListener(this);
		
		// Both adapters start empty and are filled by the listener callbacks; the screen width
		// sizes the grid cells, and this activity acts as both the check listener and the
		// cell-click callback.
		photoAdapter = new PhotoSelectorAdapter(getApplicationContext(), new ArrayList<PhotoModel>(), CommonUtils.getWidthPixels(this), this, this);
		gvPhotos.setAdapter(photoAdapter);
		
		albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
		lvAblum.setAdapter(albumAdapter);
		lvAblum.setOnItemClickListener(this);
		
		findViewById(R.id.bv_back_lh).setOnClickListener(this);
		// Each listener fills only its own adapter, so the grid and the album list are filled
		// independently of each other.
		photoSelectorDomain.getReccent(reccentListener);
		photoSelectorDomain.updateAlbum(albumListener);
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.btn_right_lh) {

			ok();
			
		} else if (id == R.id.tv_album_ar) {

			album();
			
		} else if (id == R.id.tv_preview_ar) {

			priview();
			
		} else if (id == R.id.bv_back_lh) {

			finish();
			
		}
	}
	
	/**
	 * An empty selection returns RESULT_CANCELED with no data; otherwise the caller gets the
	 * selected list plus the item id and type it passed in, echoed back.
	 */
	private void ok() {
		if (selected.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(SELECTED_PHOTOS, selected);
			bundle.putString(ITEM_ID, itemId);
			bundle.putString(TYPE, type);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	/**
	 * Passes the current selection to MixedPreviewActivity; the preview label that calls this is
	 * disabled while nothing is selected.
	 */
	private void priview() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(SELECTED_PHOTOS, selected);
		CommonUtils.launchActivity(this, MixedPreviewActivity.class, bundle);
	}
	
	/**
	 * Toggles the album panel by its current visibility.
	 */
	private void album() {
		if (layoutAlbum.getVisibility() == View.GONE) {
			popAlbum();
		} else {
			hideAlbum();
		}
	}
	
	private void popAlbum() {
		layoutAlbum.setVisibility(View.VISIBLE);
		AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_up_current);
		animationUtil.setLinearInterpolator();
		animationUtil.startAnimation(layoutAlbum);
	}
	
	private void hideAlbum() {
		AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_down);
		animationUtil.setLinearInterpolator();
		animationUtil.startAnimation(layoutAlbum);
		layoutAlbum.setVisibility(View.GONE);
	}

	/**
	 * Called after each grid load so picks from the previous list do not carry over.
	 */
	private void reset() {
		selected.clear();
		tvPreview.setText(R.string.ops_a_pic_preview);
		tvPreview.setEnabled(false);
		// A new grid starts below the limit, so no cell stays dimmed.
		photoAdapter.enableSelect();
	}
	
	/**
	 * Opens a full-screen preview for the tapped cell: VideoPreviewActivity for type "video",
	 * PhotoPreviewActivity for anything else, each given the cell's final URI as the "PlayUri"
	 * string extra that PhotoPreviewActivity reads.
	 */
	@Override
	public void onItemClick(int position) {
		PhotoModel photoModel = (PhotoModel) photoAdapter.getItem(position);
		if ("video".equals(photoModel.getType())) {
			Bundle bundle = new Bundle();
			bundle.putString("PlayUri", photoModel.getFinalUri().toString());
			CommonUtils.launchActivity(this, VideoPreviewActivity.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("PlayUri", photoModel.getFinalUri().toString());
			CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
		}
	}
	
	/**
	 * Compares absolute file-system paths against the caller's pre-selected paths; its result
	 * feeds only the log line in onCheckedChanged.
	 */
	private boolean isSelected(PhotoModel item) {
		for (String temp : selectedPaths) {
			if (TextUtils.equals(temp, item.getAbsoluteFileSystemPath())) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onCheckedChanged(PhotoModel photoItem, CompoundButton buttonView, boolean isChecked) {
		
		// The size cap is tested first and returns before the model or the selected list is
		// touched.
		if ("video".equals(photoItem.getType())) {
			if (photoItem.getSize() >= VIDEO_MAX_SIZE) {
				Toast.makeText(PhotoSelectorActivity.this, getString(R.string.ops_a_send_file_error_for_too_large, VIDEO_MAX_SIZE_M), Toast.LENGTH_LONG).show();
				// Rebinding shows the refused cell unchecked again.
				photoAdapter.notifyDataSetChanged();
				return;
			}
		} else {
			//photo size max 100M
			if (photoItem.getSize() >= PIC_MAX_SIZE) {
				Toast.makeText(PhotoSelectorActivity.this, getString(R.string.ops_a_send_file_error_for_too_large, PIC_MAX_SIZE_M), Toast.LENGTH_LONG).show();
				// Rebinding shows the refused cell unchecked again.
				photoAdapter.notifyDataSetChanged();
				return;
			}
		}

		// The model is marked checked before the limit test, which unmarks it again if the limit
		// is already reached.
		photoItem.setChecked(isChecked);
		
		Log.i(TAG, "isSelected:" + isSelected(photoItem));
		Log.i(TAG, "selected.size():" + selected.size());
		Log.i(TAG, "limitSelectCount:" + limitSelectCount);

		// A new check with selected already at the limit is refused: the cell is reverted and
		// unchecked cells stay dimmed. Example with limit 3: after three picks a fourth check
		// shows the toast and returns with selected still holding three.
		if (selected.size() == limitSelectCount && isChecked == true) {
			Toast.makeText(this, getString(R.string.ops_a_limit_select_by_count, limitSelectCount), Toast.LENGTH_LONG).show();
			photoAdapter.limitSelect();
			photoItem.setChecked(false);
			photoAdapter.notifyDataSetChanged();
			return;
		}

		// Dimming is cleared before the list changes; the size test below sets it again when
		// needed.
		photoAdapter.enableSelect();
		
		if (isChecked) {
			// The contains test keeps one model from being added twice if the checkbox reports
			// true again.
			if (!selected.contains(photoItem)) {
				selected.add(photoItem);
			}
			tvPreview.setEnabled(true);
		} else {
			selected.remove(photoItem);
		}

		// Renumbers from 1 so the shown numbers stay contiguous after a removal: picks A, B, C are
		// 1, 2, 3, and unchecking B makes C number 2.
		int index = 1;
		for (PhotoModel item : selected) {
			Log.i(TAG, "item path:" + item.getAbsoluteFileSystemPath());
			Log.i(TAG, "index:" + index);
			item.setIndex(index++);
		}
		// At or above the limit every unchecked cell is drawn dimmed on the rebind that follows.
		if (selected.size() >= limitSelectCount) {
			photoAdapter.limitSelect();
		} else {
			photoAdapter.enableSelect();
		}
		photoAdapter.notifyDataSetChanged();
		tvPreview.setText(R.string.ops_a_pic_preview);

		if (selected.isEmpty()) {
			tvPreview.setEnabled(false);
			tvPreview.setText(R.string.ops_a_pic_preview);
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open album panel; only a later back leaves the activity.
		if (layoutAlbum.getVisibility() == View.VISIBLE) {
			hideAlbum();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Marks only the tapped album as checked, closes the panel, shows its name in both labels and
	 * reloads the grid. The recent-pictures entry is matched by its display string and reloads
	 * through getReccent, other names through getAlbum; both report to reccentListener, so each
	 * album switch also resets the selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlbumModel albumModel = (AlbumModel) parent.getItemAtPosition(position);
		for (int i = 0; i < parent.getCount(); i++) {
			AlbumModel temp = (AlbumModel) parent.getItemAtPosition(i);
			if (i == position) {
				temp.setCheck(true);
			} else {
				temp.setCheck(false);
			}
		}
		albumAdapter.notifyDataSetChanged();
		hideAlbum();
		tvAlbum.setText(albumModel.getName());
		tvTitle.setText(albumModel.getName());
		if (TextUtils.equals(albumModel.getName(), getString(R.string.ops_a_recent_pictures))) {
			photoSelectorDomain.getReccent(reccentListener);
		} else {
			photoSelectorDomain.getAlbum(albumModel.getName(), reccentListener);
		}
	}
	
	public interface OnLocalReccentListener {
		public void onPhotoLoaded(List<PhotoModel> reccentList);
	}

	public interface OnLocalAlbumListener {
		public void onAlbumLoaded(List<AlbumModel> albumList);
	}
	
	private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {
		
		@Override
		public void onAlbumLoaded(List<AlbumModel> imgList) {
			albumAdapter.update(imgList);
		}
	};
	
	/**
	 * Each grid load replaces the cells, scrolls back to the top and clears the selection
	 * together.
	 */
	private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {
		
		@Override
		public void onPhotoLoaded(List<PhotoModel> imgList) {
			photoAdapter.update(imgList);
			gvPhotos.smoothScrollToPosition(0);
			reset();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//uniform manage release 
		BitmapManager.release();
	}
}
