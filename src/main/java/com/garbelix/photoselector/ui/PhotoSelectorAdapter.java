/*
 * Turns a list of PhotoModel items into square grid cells sized so three fit across, each showing
 * a thumbnail, a selection badge with its pick number and a video marker. getView reuses a
 * recycled PhotoItem cell with its ViewHolder tag or inflates a new one, then ViewHolder.update
 * binds the model to it. The isLimitSelect flag, set by limitSelect and cleared by enableSelect,
 * is shared by all cells and dims unchecked thumbnails on the next rebind. Checkbox changes and
 * thumbnail taps go to the two listeners given at construction.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoItem.onItemClickListener;
import com.garbelix.photoselector.ui.PhotoItem.onPhotoItemCheckedListener;
import com.garbelix.photoselector.util.ThumbnailUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.brateno.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorAdapter extends MBaseAdapter<PhotoModel> {
	private static final String TAG = "PhotoSelectorAdapter";
	private int horizentalNum = 3;
	private int itemWidth;
	private onItemClickListener mCallback;
	private onPhotoItemCheckedListener listener;
	private AbsListView.LayoutParams itemLayoutParams;
	private boolean isLimitSelect = false;
	private boolean isCheckBoxShow = true;

	/**
	 * Private, so every instance goes through a public constructor, which sets the item width and
	 * both listeners.
	 */
	private PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> mList) {
		super(context, mList);
	}

	public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> mList, int parentW, onPhotoItemCheckedListener listener, onItemClickListener mCallback) {
		this(context, mList);
		setItemWidth(parentW);
		this.listener = listener;
		this.mCallback = mCallback;
	}
	
	/**
	 * enable decides whether each new cell's selection area is visible or only invisible, still
	 * taking its space.
	 */
	public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> mList, int parentW, onPhotoItemCheckedListener listener, onItemClickListener mCallback, boolean enable) {
		this(context, mList, parentW, listener, mCallback);
		
		isCheckBoxShow = enable;
	}

	/**
	 * Example: parent width 1080 and spacing 6 give (1080 - 6 * 2) / 3 = 356 pixels, with integer
	 * division dropping any remainder. The layout params built here are shared by every newly
	 * inflated cell.
	 */
	public void setItemWidth(int parentW) {
		int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.ops_a_sticky_item_horizontalSpacing);
		itemWidth = (parentW - horizontalSpacing * (horizentalNum - 1)) / horizentalNum;
		itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}

	/**
	 * Only records the flag; cells change look when the list is rebound, as through
	 * notifyDataSetChanged.
	 */
	public void limitSelect() {
		isLimitSelect = true;
	}

	public void enableSelect() {
		isLimitSelect = false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Log.i(TAG, "isLimitSelect：" + isLimitSelect + this + models.get(position).getAbsoluteFileSystemPath());
		
		ViewHolder holder = null;
		// Only a recycled PhotoItem is reused along with its ViewHolder tag; any other view leads
		// to a fresh inflate.
		if (null == convertView || !(convertView instanceof PhotoItem)) {
			convertView = View.inflate(context, R.layout.ops_a_layout_ts_photoitem, null);
			convertView.setLayoutParams(itemLayoutParams);
			holder = new ViewHolder();
			holder.initView(convertView);
			// Visibility is set only at inflation, since isCheckBoxShow does not change after
			// construction.
			holder.setCheckBoxVisibility(isCheckBoxShow);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.update(isLimitSelect, position, models.get(position), convertView);
		convertView.setTag(holder);

		return convertView;

	}

	class ViewHolder {
		CheckBox cbPhoto;
		ImageView ivPhoto;
		ImageView ivSelectTip;
		ImageView ivVideo;
		TextView tvSelectTip;
		RelativeLayout layout_select;

		public void initView(View convertView) {
			ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
			cbPhoto = (CheckBox) convertView.findViewById(R.id.cb_photo_lpsi);
			ivSelectTip = (ImageView) convertView.findViewById(R.id.iv_select_tip);
			tvSelectTip = (TextView) convertView.findViewById(R.id.tv_select_tip);
			ivVideo = (ImageView) convertView.findViewById(R.id.iv_video_icon);
			layout_select = (RelativeLayout) convertView.findViewById(R.id.layout_select);
		}


		public void setCheckBoxVisibility(boolean enable) {
			if (enable) {
				layout_select.setVisibility(View.VISIBLE);
			} else {
				layout_select.setVisibility(View.INVISIBLE);
			}
		}

	    /**
	     * Uses the cell's layout params as the thumbnail size, falling back to 90 on any side that
	     * is unset, zero or negative, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
	     */
	    public Size getThumbnailSize(View convertView) {
	        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
	        int width = 0;
	        int height = 0;

	        if (lp != null) {
	        	width = convertView.getLayoutParams().width;
	        	height = convertView.getLayoutParams().height;
	        }

	        if (width <= 0) {
	        	width = 90;
	        }
	        if (height <= 0) {
	        	height = 90;
	        }						
            return new Size(width, height);
	    }

		public void update(boolean isLimitSelect, final int position, final PhotoModel photo, View convertView) {
			// The previous photo's listener goes first, so showing this photo's state does not
			// check or uncheck the photo the recycled cell showed before.
			this.cbPhoto.setOnCheckedChangeListener(null);
			this.cbPhoto.setChecked(photo.isChecked());
			// Checked cells show the pick number from getIndex and are always darkened; unchecked
			// cells are darkened only while the limit flag is set, and cleared otherwise so a
			// recycled cell drops old tinting.
			if (photo.isChecked()) {
				ivSelectTip.setBackgroundResource(R.drawable.ops_a_photo_number_icon);
				tvSelectTip.setText(photo.getIndex() + "");
				ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				ivSelectTip.setBackgroundResource(R.drawable.ops_a_photo_def_photo_picker_vc);
				tvSelectTip.setText("");
				if (isLimitSelect) {
					ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else {
					ivPhoto.clearColorFilter();
				}
			}

			Log.i(TAG, "OriginalPath:" + photo.getAbsoluteFileSystemPath());

			// From API 21 the thumbnail loads through ThumbnailUtils at the cell size; older
			// versions go through Universal Image Loader by URI string, using a bitmap already in
			// its memory cache directly when one exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ThumbnailUtils.loadThumbnailAsync(context, getThumbnailSize(convertView), photo, this.ivPhoto);
			} else {
				final Uri contentUri;
				if ("video".equals(photo.getType())) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				
				String imageUrl = photo.getFinalUriStr();

				Log.i(TAG, "photo Type: " + photo.getType() + "; imageUrl:" + imageUrl);
				List<Bitmap> cachedBitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, ImageLoader.getInstance().getMemoryCache());
				if (cachedBitmap.size() > 0) {
					Log.d(TAG, "Load from Memory Cache.");
					this.ivPhoto.setImageBitmap(cachedBitmap.get(0));
				} else {
					ImageLoader.getInstance().displayImage(imageUrl, this.ivPhoto);
				}
			}

			// Set on every bind because a recycled cell may have shown the other kind of item.
			if ("video".equals(photo.getType())) {
				this.ivVideo.setVisibility(View.VISIBLE);
			} else {
				this.ivVideo.setVisibility(View.GONE);
			}

			// A new listener per bind captures this position, so a tap on a recycled cell reports
			// the item it now shows.
			this.ivPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.onItemClick(position);
				}
			});
			// The model itself, not the position, is passed on, so the activity's selected list
			// holds the same PhotoModel objects this adapter binds.
			this.cbPhoto.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.i(TAG, "onCheckedChanged");
					listener.onCheckedChanged(photo, buttonView, isChecked);
				}
			});
		}
	}
}
