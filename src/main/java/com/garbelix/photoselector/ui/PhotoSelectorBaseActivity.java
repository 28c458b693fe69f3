/*
 * Hosts a grid for picking local photos and videos, with a sliding album list that changes which
 * media the grid shows. onCreate reads the launch extras, runs the init hook and then builds the
 * views. initPhotoData picks a domain by type and asks it for recent media and the album list; it
 * must follow initView, because its load listeners write into the adapters built there. Every
 * media load, whether recent or from a chosen album, replaces the grid and clears the selection
 * through reset. Check events must pass size and count limits before they update the ordered
 * selected list, and finishing, cancelling and avatar picks go to empty protected hooks.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class PhotoSelectorBaseActivity extends Activity implements PhotoItem.onItemClickListener, PhotoItem.onPhotoItemCheckedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Largest accepted photo size, 100 × 1024 × 1024 = 104,857,600; onCheckedChanged refuses a
     * size equal to or above it.
     */
    private static final long PIC_MAX_SIZE = 100 * 1024 * 1024;

    /**
     * The same limit in whole megabytes, used only as the argument of the too-large toast text.
     */
    private static final long PIC_MAX_SIZE_M = 100;

    /**
     * Video limit, 50 × 1024 × 1024 = 52,428,800, checked the same way as photos.
     */
    private static final long VIDEO_MAX_SIZE = 50 * 1024 * 1024;

    private static final long VIDEO_MAX_SIZE_M = 50;

    public static final String ITEM_ID = "item_id";

    private static final String TAG = "PhotoSelectorActivity";
    // 最大选择图片数量

    public static final String LIMIT_SELECT_COUNT = "limit_select_count";
    //当前已经选择的图片path集合

    public static final String SELECT_PATHS = "select_paths";
    // 已选择的图片集合

    public static final String SELECTED_PHOTOS = "photos";
    // 选择的 类型 图片还是 视频 默认是图片
    /**
     * 类型 图片 视频 图片和视频
     */
    public static final String TYPE_IMAGE = "0";

    public static final String TYPE_MIXED = "1";

    public static final String TYPE_MIXED_DEGRADATION = "2";

    public static final String TYPE_AVATAR = "3";

    /**
     * 类型
     */
    public static final String TYPE = "TYPE";

    /**
     * Selection in tap order; after every change each entry's index is rewritten as 1..n, and
     * reset empties it.
     */
    private ArrayList<PhotoModel> selected;

    private TextView tvPreview, tvAlbum, tvTitle;

    private Button btnOk;

    private GridView gvPhotos;

    private PhotoSelectorAdapter photoAdapter;

    private ListView lvAlbum;

    private AlbumAdapter albumAdapter;

    private RelativeLayout layoutAlbum;

    private SelectorDomain photoSelectorDomain;

    private int limitSelectCount = 3;

    private String itemId;

    private String type;

    /**
     * Paths passed in through SELECT_PATHS; within this class only isSelected reads them.
     */
    private List<String> selectedPaths = new ArrayList<String>();
    private boolean isTypeAvatar = false;

    // 本地相册

    private PhotoSelectorActivity.OnLocalAlbumListener albumListener = new PhotoSelectorActivity.OnLocalAlbumListener() {

        @Override
        public void onAlbumLoaded(List<AlbumModel> albums) {
            albumAdapter.update(albums);
        }
    };

    // 扫描图片

    private PhotoSelectorActivity.OnLocalReccentListener reccentListener = new PhotoSelectorActivity.OnLocalReccentListener() {

        // Each load replaces the whole grid, scrolls back to the top and clears the selection, so
        // switching albums drops earlier picks.
        @Override
        public void onPhotoLoaded(List<PhotoModel> photos) {
            photoAdapter.update(photos);
            gvPhotos.smoothScrollToPosition(0);
            PhotoSelectorBaseActivity.this.reset();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ops_a_activity_ts_photoselector_base);
        // initData runs first so that type and isTypeAvatar are known when initView builds the
        // adapter and hides the done button.
        initData();
        init();
        initView();
    }

    /**
     * Empty hook called between initData and initView, so the views have not been looked up yet
     * when it runs.
     */
    protected void init() {

    }

    protected void initPhotoData() {
        // TYPE_IMAGE, TYPE_MIXED_DEGRADATION, TYPE_AVATAR and a missing type all take the else
        // branch.
        if (TYPE_MIXED.equals(type)) {
            photoSelectorDomain = new MixedSelectorDomain(getApplicationContext());
        } else {
            photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
        }
        photoSelectorDomain.getReccent(reccentListener);
        photoSelectorDomain.updateAlbum(albumListener);
    }

    private void initData() {
        selected = new ArrayList<PhotoModel>();
        // An absent extra yields 9, which replaces the field's initial 3.
        limitSelectCount = getIntent().getIntExtra(LIMIT_SELECT_COUNT, 9);
        // A missing list is skipped, leaving selectedPaths empty.
        ArrayList<String> selectedPathList = getIntent().getStringArrayListExtra(SELECT_PATHS);
        if (selectedPathList != null) {
            this.selectedPaths.addAll(selectedPathList);
        }
        itemId = getIntent().getStringExtra(ITEM_ID);
        type = getIntent().getStringExtra(TYPE);
        if (TYPE_AVATAR.equals(type)) {
            isTypeAvatar = true;
        }
    }

    /**
     * Receives the live selected list itself, so later check events on this screen change what the
     * hook was given.
     */
    protected void onPhotoSelectFinish(ArrayList<PhotoModel> selectedPhotos) {

    }

    /**
     * Called from the back button, and from system back once the album panel is closed.
     */
    protected void onPhotoSelectCancel() {

    }

    /**
     * Called only in avatar mode, when a non-video item is tapped.
     */
    protected void onPhotoSelected(PhotoModel photoModel) {

    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title_lh);
        gvPhotos = findViewById(R.id.gv_photos_ar);
        lvAlbum = findViewById(R.id.lv_ablum_ar);
        btnOk = findViewById(R.id.btn_right_lh);
        tvAlbum = findViewById(R.id.tv_album_ar);
        tvPreview = findViewById(R.id.tv_preview_ar);
        layoutAlbum = findViewById(R.id.layout_album_ar);
        btnOk.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        // Gets the screen width in pixels and this activity as both item listeners; the last
        // argument is false in avatar mode.
        photoAdapter = new PhotoSelectorAdapter(getApplicationContext(), new ArrayList<PhotoModel>(), CommonUtils.getWidthPixels(this), this, this,
                !isTypeAvatar);
        gvPhotos.setAdapter(photoAdapter);
        albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
        lvAlbum.setAdapter(albumAdapter);
        lvAlbum.setOnItemClickListener(this);
        findViewById(R.id.bv_back_lh).setOnClickListener(this);
        if (isTypeAvatar) {
            btnOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_lh) {
            onPhotoSelectFinish(selected);
        } else if (v.getId() == R.id.tv_album_ar) {
            album();
        } else if (v.getId() == R.id.tv_preview_ar) {// 预览
            if (!isTypeAvatar) preview();
        } else if (v.getId() == R.id.bv_back_lh) {
            onPhotoSelectCancel();
        }
    }

    /**
     * Opens MixedPreviewActivity with the whole selected list stored as a Serializable under
     * SELECTED_PHOTOS.
     */
    private void preview() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECTED_PHOTOS, selected);
        CommonUtils.launchActivity(this, MixedPreviewActivity.class, bundle);
    }

    // 显示相册

    private void album() {
        // The panel's visibility is its only open/closed state, so each tap toggles it.
        if (layoutAlbum.getVisibility() == View.GONE) {// 显示
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    // 显示相册列表

    private void popAlbum() {
        // Made visible before the slide animation starts, so the animation has a shown view to
        // move.
        layoutAlbum.setVisibility(View.VISIBLE);
        AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_up_current);
        animationUtil.setLinearInterpolator();
        animationUtil.startAnimation(layoutAlbum);
    }

    // 隐藏相册列表

    private void hideAlbum() {
        AnimationUtil animationUtil = new AnimationUtil(getApplicationContext(), R.anim.ops_a_translate_down);
        animationUtil.setLinearInterpolator();
        animationUtil.startAnimation(layoutAlbum);
        layoutAlbum.setVisibility(View.GONE);
    }

    protected void reset() {
        selected.clear();
        // Called after every media load, so the preview control stays disabled until the next
        // successful check.
        tvPreview.setText(R.string.ops_a_pic_preview);
        tvPreview.setEnabled(false);
        // A new grid starts below the limit, so no cell stays dimmed.
        photoAdapter.enableSelect();
    }

    /**
     * 预览
     */

    @Override
    public void onItemClick(int position) {
        PhotoModel item = (PhotoModel) photoAdapter.getItem(position);
        // The video test comes first, so in avatar mode a video tap still opens playback instead
        // of being picked.
        if ("video".equals(item.getType())) {
            Bundle bundle = new Bundle();
            // The "PlayUri" key must match what VideoPreviewActivity reads from its extras.
            bundle.putString("PlayUri", item.getFinalUri().toString());
            CommonUtils.launchActivity(this, VideoPreviewActivity.class, bundle);
        } else if (isTypeAvatar) {
            onPhotoSelected(item);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("PlayUri", item.getFinalUri().toString());
            CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
        }
    }

    /**
     * Linear scan comparing the item's absolute file path with each incoming SELECT_PATHS entry;
     * TextUtils.equals treats two nulls as equal.
     */
    private boolean isSelected(PhotoModel photoModel) {
        for (String path : selectedPaths) {
            if (TextUtils.equals(path, photoModel.getAbsoluteFileSystemPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选择监听
     */

    @Override
    public void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked) {
        // The size gate runs before any state changes, so a refused item returns with its checked
        // flag and the selection untouched.
        if ("video".equals(photoModel.getType())) {
            if (photoModel.getSize() >= VIDEO_MAX_SIZE) {
                Toast.makeText(this, getString(R.string.ops_a_send_file_error_for_too_large, VIDEO_MAX_SIZE_M), Toast.LENGTH_LONG).show();
                // Rebinding shows the refused cell unchecked again.
                photoAdapter.notifyDataSetChanged();
                return;
            }
        } else {
            if (photoModel.getSize() >= PIC_MAX_SIZE) {
                Toast.makeText(this, getString(R.string.ops_a_send_file_error_for_too_large, PIC_MAX_SIZE_M), Toast.LENGTH_LONG).show();
                // Rebinding shows the refused cell unchecked again.
                photoAdapter.notifyDataSetChanged();
                return;
            }
        }
        // The flag is set before the count check; a refused over-limit check clears it again
        // below.
        photoModel.setChecked(isChecked);
        Log.i(TAG, "isSelected:" + isSelected(photoModel));
        Log.i(TAG, "selected.size():" + selected.size());
        Log.i(TAG, "limitSelectCount:" + limitSelectCount);
        // Example with a limit of 3: with three items selected, checking a fourth gives 3 == 3, so
        // the toast shows, limitSelect is applied and the new item is unchecked without being
        // added.
        boolean isExceedLimitSelectCount = isChecked && selected.size() == limitSelectCount;
        if (isExceedLimitSelectCount) {
            Toast.makeText(this, getString(R.string.ops_a_limit_select_by_count, limitSelectCount), Toast.LENGTH_LONG).show();
            photoAdapter.limitSelect();
            photoModel.setChecked(false);
            photoAdapter.notifyDataSetChanged();
            return;
        }
        // Re-enabled here, then recomputed below once the list has changed.
        photoAdapter.enableSelect();
        if (isChecked) {
            // The contains guard keeps a repeated check event from adding the same model twice.
            if (!selected.contains(photoModel)) {
                selected.add(photoModel);
            }
            tvPreview.setEnabled(true);
        } else {
            selected.remove(photoModel);
        }
        // Renumbers from 1 in list order, so removing B from [A, B, C] leaves A = 1 and C = 2.
        int index = 1;
        for (PhotoModel item : selected) {
            Log.i(TAG, "item path:" + item.getAbsoluteFileSystemPath());
            Log.i(TAG, "index:" + index);
            item.setIndex(index++);
        }
        // With a limit of 3, the third check arrives here with size 3 and switches the adapter to
        // limitSelect; unchecking one then gives 2 and enableSelect.
        if (selected.size() >= limitSelectCount) {
            photoAdapter.limitSelect();
        } else {
            photoAdapter.enableSelect();
        }
        photoAdapter.notifyDataSetChanged();
        tvPreview.setText(R.string.ops_a_pic_preview);
        // Emptying the selection disables preview again; the first accepted check enabled it
        // above.
        if (selected.isEmpty()) {
            tvPreview.setEnabled(false);
            tvPreview.setText(R.string.ops_a_pic_preview);
        }
    }

    @Override
    public void onBackPressed() {
        // An open album panel takes the back press and closes, and the screen stays.
        if (layoutAlbum.getVisibility() == View.VISIBLE) {
            hideAlbum();
        } else {
            super.onBackPressed();
            // The cancel hook runs after the default back handling has started finishing the
            // activity.
            onPhotoSelectCancel();
        }
    }

    /**
     * 相册切换
     *
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumModel model = (AlbumModel) parent.getItemAtPosition(position);
        // Unchecks every other album so only the tapped one stays marked.
        for (int i = 0; i < parent.getCount(); i++) {
            AlbumModel m = (AlbumModel) parent.getItemAtPosition(i);
            if (i == position) {
                m.setCheck(true);
            } else {
                m.setCheck(false);
            }
        }
        albumAdapter.notifyDataSetChanged();
        hideAlbum();
        tvAlbum.setText(model.getName());
        tvTitle.setText(model.getName());
        // The recent-media entry is recognized by its name matching the localized recent-pictures
        // string, and any other name loads that album by name. Both paths answer through
        // reccentListener, which resets the selection.
        if (TextUtils.equals(model.getName(), getString(R.string.ops_a_recent_pictures))) {
            photoSelectorDomain.getReccent(reccentListener);
        } else {
            photoSelectorDomain.getAlbum(model.getName(), reccentListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the static BitmapManager.release after the framework's own teardown of this
        // screen.
        BitmapManager.release();
    }
}
