/*
 * Exercises the photo selector and its helpers under Robolectric. It covers the permission gate
 * and request codes used when a web page opens a picker, and the in-app gallery's listing, album
 * switching and selection limits. It also covers the system-picker path, the previews, thumbnail
 * loading, the file and EXIF helpers, and the fling animation. setUp starts a server, configures
 * the SDK, installs FakeMedia and creates a host activity and temp directory. The gallery helper
 * registers four media items in FakeMedia and opens PhotoSelectorActivity on them. Request codes
 * seen on started activities are fed back into PickerManager.onActivityResult to check how each
 * result becomes a PickResult.
 */
package com.garbelix.photoselector;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateno.R;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.base.ImageViewer;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.base.picker.PickResult;
import com.garbelix.operations.base.picker.PickerManager;
import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.photoselector.ui.PhotoPreview;
import com.garbelix.photoselector.ui.PhotoPreviewActivity;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.photoselector.ui.VideoPreview;
import com.garbelix.photoselector.ui.VideoPreviewActivity;
import com.garbelix.photoselector.util.BitmapManager;
import com.garbelix.photoselector.util.ImageLoaderHelper;
import com.garbelix.photoselector.util.PhotoSelectorHelper;
import com.garbelix.photoselector.util.ThumbnailUtils;
import com.garbelix.polites.FlingAnimation;
import com.garbelix.polites.FlingAnimationListener;
import com.garbelix.polites.GestureImageView;
import com.garbelix.tsh.ui.TSHybridWebViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.StandInServer;
import testsupport.FakeMedia;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class PickerTest {

    /**
     * 1,048,576 bytes; 3 * MB is 3,145,728 and 60 * MB is 62,914,560.
     */
    private static final long MB = 1024 * 1024;
    private StandInServer server;
    private Activity host;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        StartExample.start(server.familyConf());
        FakeMedia.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        dir = Files.createTempDirectory("media").toFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a 60 by 40 JPEG of a single colour; the gallery also stores such files under .mp4
     * names, and item 1 still reports type "video" because of the MIME type given to FakeMedia.
     */
    private File jpeg(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private TSHybridWebViewController panel() {
        return Robolectric.buildActivity(TSHybridWebViewController.class, new Intent(host, TSHybridWebViewController.class)).setup().get();
    }

    /**
     * Returns the JavaScript interface the panel registered under "gpc", which is the object a
     * page calls.
     */
    private static JavaScriptHandlerImpl page(Activity panel) {
        WebView webView = panel.findViewById(com.garbelix.operations.sdk.R.id.wv_tsh);
        return (JavaScriptHandlerImpl) shadowOf(webView).getJavascriptInterface("gpc");
    }

    /**
     * Advances the main looper's clock so that delayed posts run.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theGalleryAsksForThePermissionAndOpensOnlyWhenGranted() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
        TSHybridWebViewController denied = panel();
        // Without a grant, opening the picker first requests the permission with code 21005.
        page(denied).openImagePicker(2, "item-1");
        assertEquals(21005, shadowOf(denied).getLastRequestedPermission().requestCode);
        // A denial must not open the gallery: after 700 ms exactly one activity is started for a
        // result, under 21005 again, and nothing follows it.
        denied.onRequestPermissionsResult(21005, permission, new int[]{PackageManager.PERMISSION_DENIED});
        idleFor(700);
        assertEquals(21005, shadowOf(denied).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(denied).getNextStartedActivityForResult());

        TSHybridWebViewController granted = panel();
        page(granted).openImagePicker(2, "item-1");
        // The grant is recorded on the application before the callback, so the permission check
        // that follows it passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        granted.onRequestPermissionsResult(21005, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        idleFor(700);
        ShadowActivity.IntentForResult opened = shadowOf(granted).getNextStartedActivityForResult();
        // An activity started under 21005 may come first here, so it is skipped to reach the
        // gallery.
        if (opened.requestCode == 21005) {
            opened = shadowOf(granted).getNextStartedActivityForResult();
        }
        assertEquals(PhotoSelectorActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The in-app image gallery opens under 21007 and receives the page's limit, its item id
        // and TYPE "0".
        assertEquals(21007, opened.requestCode);
        assertEquals(2, opened.intent.getIntExtra("limit_select_count", 0));
        assertEquals("item-1", opened.intent.getStringExtra("item_id"));
        assertEquals("0", opened.intent.getStringExtra("TYPE"));

        // Once the permission is granted, the media picker opens directly under 21008 with TYPE
        // "1".
        page(granted).openMediaPicker(3, "item-2", "{\"allowPickingVideo\":true}");
        idleFor(700);
        ShadowActivity.IntentForResult media = shadowOf(granted).getNextStartedActivityForResult();
        assertEquals(21008, media.requestCode);
        assertEquals("1", media.intent.getStringExtra("TYPE"));
    }

    /** Four items: photos in two albums, a video, and a video over the 50 MB limit. */
    private PhotoSelectorActivity gallery(String type, int limit) throws Exception {
        // The last argument orders the listing: 300, 200, 100 and 50 give shot, clip, old and
        // long, as the next test asserts.
        FakeMedia.add(jpeg("old.jpg", 0xFF0000FF), "image/jpeg", 1000, "Camera", 100);
        FakeMedia.add(jpeg("shot.jpg", 0xFF00FF00), "image/jpeg", 2000, "Screenshots", 300);
        FakeMedia.add(jpeg("clip.mp4", 0xFFFF0000), "video/mp4", 3 * MB, "Camera", 200);
        // 60 MB is past the 50 MB limit that the gallery enforces when an item is checked.
        FakeMedia.add(jpeg("long.mp4", 0xFF000000), "video/mp4", 60 * MB, "Camera", 50);
        Intent intent = new Intent(host, PhotoSelectorActivity.class).putExtra("limit_select_count", limit)
                .putExtra("item_id", "item-9").putExtra("TYPE", type);
        PhotoSelectorActivity gallery = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gv_photos_ar);
        // The media loads asynchronously, so the grid is polled until it has items.
        Wait.until("the photos", () -> grid.getAdapter().getCount() > 0);
        return gallery;
    }

    private static PhotoModel item(PhotoSelectorActivity gallery, int position) {
        return (PhotoModel) ((GridView) gallery.findViewById(R.id.gv_photos_ar)).getAdapter().getItem(position);
    }

    private static void check(PhotoSelectorActivity gallery, int position) {
        GridView grid = gallery.findViewById(R.id.gv_photos_ar);
        // Builds a fresh cell with no recycled view; ticking its check box goes through the
        // gallery's own check handling, which may refuse the check and untick the box.
        View cell = grid.getAdapter().getView(position, null, grid);
        ((CheckBox) cell.findViewById(R.id.cb_photo_lpsi)).setChecked(true);
    }

    @Test
    public void theGalleryListsRecentFirstAndRefusesChecksPastTheLimitOrTheSizeRule() throws Exception {
        PhotoSelectorActivity gallery = gallery("1", 2);
        GridView grid = gallery.findViewById(R.id.gv_photos_ar);
        // With TYPE "1" all four items are listed, videos included.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("shot.jpg", "clip.mp4", "old.jpg", "long.mp4"),
                Arrays.asList(item(gallery, 0).getName(), item(gallery, 1).getName(), item(gallery, 2).getName(), item(gallery, 3).getName()));
        assertEquals("video", item(gallery, 1).getType());
        ListView albums = gallery.findViewById(R.id.lv_ablum_ar);
        // There are three albums: "Recent" first, then Screenshots, and Camera third, which the
        // album test opens.
        Wait.until("the albums", () -> albums.getAdapter().getCount() == 3);
        assertEquals("Recent", ((AlbumModel) albums.getAdapter().getItem(0)).getName());
        assertEquals("Screenshots", ((AlbumModel) albums.getAdapter().getItem(1)).getName());

        // long.mp4 at position 3 is 60 MB, so checking it is refused with a toast and the model
        // stays unchecked.
        check(gallery, 3);
        assertEquals("The file is too large to send (50 MB at most).", ShadowToast.getTextOfLatestToast());
        assertFalse(item(gallery, 3).isChecked());
        check(gallery, 0);
        check(gallery, 1);
        // Positions 0 and 1 fill the limit of 2, so the third check is refused.
        check(gallery, 2);
        assertEquals("You can pick 2 at most.", ShadowToast.getTextOfLatestToast());
        assertFalse(item(gallery, 2).isChecked());

        // The confirm button returns RESULT_OK with the chosen photos and the item id from the
        // opening intent.
        gallery.findViewById(R.id.btn_right_lh).performClick();
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals("item-9", result.getStringExtra("item_id"));

        // Fed back under the media request code, the result gives SUCCESS with type "video" and
        // the models in the order they were checked.
        PickResult pick = new PickerManager(false, host).onActivityResult(21008, Activity.RESULT_OK, result);
        assertEquals(PickResult.Status.SUCCESS, pick.getStatus());
        assertEquals("video", pick.getType());
        assertEquals(Arrays.asList("shot.jpg", "clip.mp4"), Arrays.asList(pick.getPhotoModels().get(0).getName(), pick.getPhotoModels().get(1).getName()));
        // A cancelled result maps to CANCEL, and an OK result with an empty photo list maps to
        // FAILURE.
        assertEquals(PickResult.Status.CANCEL, new PickerManager(false, host).onActivityResult(21007, Activity.RESULT_CANCELED, null).getStatus());
        Intent empty = new Intent().putExtra("photos", new ArrayList<PhotoModel>()).putExtra("item_id", "x").putExtra("TYPE", "0");
        assertEquals(PickResult.Status.FAILURE, new PickerManager(false, host).onActivityResult(21007, Activity.RESULT_OK, empty).getStatus());
    }

    @Test
    public void anAlbumShowsItsOwnPhotosUndimmedWhateverWasSelectedBefore() throws Exception {
        // An image-only gallery with a limit of 1, which the first check uses up.
        PhotoSelectorActivity gallery = gallery("0", 1);
        GridView grid = gallery.findViewById(R.id.gv_photos_ar);
        check(gallery, 0);
        ListView albums = gallery.findViewById(R.id.lv_ablum_ar);
        Wait.until("the albums", () -> albums.getAdapter().getCount() == 3);

        // Position 2 is the Camera album; with TYPE "0" it holds only old.jpg.
        albums.performItemClick(null, 2, 2);
        Wait.until("the album's photos", () -> grid.getAdapter().getCount() == 1);
        assertEquals("old.jpg", item(gallery, 0).getName());
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.tv_title_lh)).getText().toString());
        View cell = grid.getAdapter().getView(0, null, grid);
        // The cell must have no colour filter, even though the one-item limit is already used by a
        // photo from another album.
        assertNull(((ImageView) cell.findViewById(R.id.iv_photo_lpsi)).getColorFilter());
    }

    /**
     * Measuring and laying out at 1080 by 1920 makes the grid create child views that getChildAt
     * can reach.
     */
    public static void layout(GridView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    @Test
    public void cellsShowOnlyTheirOwnPhotosCheckState() throws Exception {
        PhotoSelectorActivity gallery = gallery("1", 9);
        GridView grid = gallery.findViewById(R.id.gv_photos_ar);

        // The cell made for position 0 is reused for position 1 while that model is checked;
        // binding the reused view must not write the check state back onto item 0.
        View cell = grid.getAdapter().getView(0, null, grid);
        item(gallery, 1).setChecked(true);
        grid.getAdapter().getView(1, cell, grid);
        assertFalse(item(gallery, 0).isChecked());

        // Clicking the check box of the fourth child, long.mp4, is refused for size; after a fresh
        // layout its box still shows unchecked.
        layout(grid);
        ((CheckBox) grid.getChildAt(3).findViewById(R.id.cb_photo_lpsi)).performClick();
        assertEquals("The file is too large to send (50 MB at most).", ShadowToast.getTextOfLatestToast());
        layout(grid);
        assertFalse(((CheckBox) grid.getChildAt(3).findViewById(R.id.cb_photo_lpsi)).isChecked());
    }

    @Test
    public void theSystemPickerTurnsItsResultIntoModelsAndRefusesBadPicks() throws Exception {
        long photo = FakeMedia.add(jpeg("beach.jpg", 0xFF123456), "image/jpeg", 4567, "Camera", 1);
        long gif = FakeMedia.add(jpeg("anim.gif", 0xFF123456), "image/gif", 10, "Camera", 2);
        long huge = FakeMedia.add(jpeg("huge.jpg", 0xFF123456), "image/jpeg", 100 * MB, "Camera", 3);
        long unknown = FakeMedia.add(jpeg("unknown.bin", 0xFF123456), null, 10, "Camera", 4);
        OperationsSDK.sharedInstance().setIntentModel(true);
        TSHybridWebViewController panel = panel();
        page(panel).openImagePicker(1, "item-3");
        ShadowActivity.IntentForResult opened = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(21001, opened.requestCode);
        assertEquals("image/*", opened.intent.getType());

        PickerManager picker = new PickerManager(true, panel);
        // The system result carries only a document URI; the model gets its size, id and path from
        // FakeMedia and keeps that URI as its final URI.
        PickResult one = picker.onActivityResult(21001, Activity.RESULT_OK, new Intent().setData(FakeMedia.documentUri(photo)));
        assertEquals(PickResult.Status.SUCCESS, one.getStatus());
        PhotoModel model = one.getPhotoModels().get(0);
        // The model's name is the MD5 of the original file name followed by a dot.
        assertTrue(model.getName().startsWith(new MD5().getMD5ofStr("beach.jpg") + "."));
        assertEquals(4567, model.getSize());
        assertEquals(photo, model.getId());
        assertEquals(new File(dir, "beach.jpg").getPath(), model.getAbsoluteFileSystemPath());
        assertEquals(FakeMedia.documentUri(photo).toString(), model.getFinalUriStr());

        // A GIF is refused with a toast, a file with no MIME type is refused, and a 100 MB picture
        // is refused for its size.
        assertEquals(PickResult.Status.FAILURE, picker.onActivityResult(21001, Activity.RESULT_OK, new Intent().setData(FakeMedia.documentUri(gif))).getStatus());
        assertEquals("This file type cannot be sent; pick a picture.", ShadowToast.getTextOfLatestToast());
        assertEquals(PickResult.Status.FAILURE, picker.onActivityResult(21001, Activity.RESULT_OK, new Intent().setData(FakeMedia.documentUri(unknown))).getStatus());
        assertEquals(PickResult.Status.FAILURE, picker.onActivityResult(21001, Activity.RESULT_OK, new Intent().setData(FakeMedia.documentUri(huge))).getStatus());
        assertEquals("The picture is too large to send (100 MB at most).", ShadowToast.getTextOfLatestToast());

        page(panel).openImagePicker(2, "item-4");
        // A limit above one opens the system picker under 21002.
        assertEquals(21002, shadowOf(panel).getNextStartedActivityForResult().requestCode);
        Intent three = new Intent();
        ClipData clip = ClipData.newRawUri("", FakeMedia.documentUri(photo));
        clip.addItem(new ClipData.Item(FakeMedia.documentUri(photo)));
        clip.addItem(new ClipData.Item(FakeMedia.documentUri(photo)));
        // newRawUri plus two added items makes three clip items, which exceeds the limit of 2, so
        // the pick fails with a toast.
        three.setClipData(clip);
        assertEquals(PickResult.Status.FAILURE, picker.onActivityResult(21002, Activity.RESULT_OK, three).getStatus());
        assertEquals("Too many pictures were picked.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photosVideosAndSelectionsOpenTheirPreviews() throws Exception {
        PhotoSelectorActivity gallery = gallery("1", 9);
        // A photo click opens the single-photo preview with the model's final URI as PlayUri, and
        // a video click opens the video preview.
        gallery.onItemClick(0);
        Intent photo = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(item(gallery, 0).getFinalUriStr(), photo.getStringExtra("PlayUri"));
        gallery.onItemClick(1);
        Intent video = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), video.getComponent().getClassName());
        VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, video).setup().get();
        // Once the video preview is set up, its loading indicator is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.pb_loading_vpp).getVisibility());

        check(gallery, 0);
        check(gallery, 1);
        // With two items checked, the preview button opens the mixed preview at "1/2" showing a
        // PhotoPreview; clicking the content moves it to "2/2" with a VideoPreview.
        gallery.findViewById(R.id.tv_preview_ar).performClick();
        Intent selection = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), selection.getComponent().getClassName());
        MixedPreviewActivity preview = Robolectric.buildActivity(MixedPreviewActivity.class, selection).setup().get();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_percent_app)).getText().toString());
        View content = preview.findViewById(R.id.fl_preview_content);
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof PhotoPreview);
        content.performClick();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_percent_app)).getText().toString());
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof VideoPreview);

        // The viewer pairs each path with the id at the same index in the second list.
        ImageViewer.Companion.show(host, new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")), new ArrayList<>(Arrays.asList(1L, 2L)));
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PhotoModel> models = (List<PhotoModel>) viewer.getSerializableExtra("photos");
        assertEquals("/b.jpg", models.get(1).getAbsoluteFileSystemPath());
        assertEquals(2L, models.get(1).getId());
    }

    @Test
    public void thumbnailsComeFromTheCacheElseThePlaceholderThenTheLoadedImage() throws Exception {
        ImageLoaderHelper.initImageLoader(host);
        File rotated = jpeg("rotated.jpg", 0xFF445566);
        ExifInterface exif = new ExifInterface(rotated.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        long id = FakeMedia.add(rotated, "image/jpeg", rotated.length(), "Camera", 1);
        PhotoModel model = new PhotoModel(rotated.getPath());
        model.setId(id);
        ImageView view = new ImageView(host);
        host.setContentView(view);

        // Until the load finishes, the view shows the loading placeholder drawable.
        ThumbnailUtils.loadThumbnailAsync(host, new Size(30, 20), model, view);
        assertEquals(R.drawable.ops_a_ic_tsh_loading, shadowOf(view.getDrawable()).getCreatedFromResId());
        // A resource id of -1 means the drawable was not made from a resource, so the loaded
        // bitmap has replaced the placeholder.
        Wait.until("the thumbnail", () -> view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
        Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The loaded bitmap keeps the source's 60-pixel width, even though 30 by 20 was asked for
        // and the file carries an orientation tag.
        assertEquals(60, loaded.getWidth());

        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A bitmap cached for the model is set on the view right away, as the very same instance.
        BitmapManager.cache(model, cached);
        ImageView second = new ImageView(host);
        ThumbnailUtils.loadThumbnailAsync(host, new Size(30, 20), model, second);
        assertTrue(((BitmapDrawable) second.getDrawable()).getBitmap() == cached);
    }

    @Test
    public void theHelpersCopyImagesAndReadRotationAndPaths() throws Exception {
        ImageLoaderHelper.initImageLoader(host);
        File source = jpeg("source.jpg", 0xFF808080);
        // Copies the file behind a file URI into dir under the new name; a target directory that
        // does not exist gives null.
        File copy = BitmapManager.copyFileByImageUri(Uri.fromFile(source).toString(), dir.getPath(), "copy.jpg");
        assertNotNull(BitmapFactory.decodeFile(copy.getPath()));
        assertNull(BitmapManager.copyFileByImageUri(Uri.fromFile(source).toString(), dir.getPath() + "/missing", "copy.jpg"));

        ExifInterface exif = new ExifInterface(source.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        long id = FakeMedia.add(source, "image/jpeg", source.length(), "Camera", 1);
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        // Orientation 6 reads back as 90 degrees through the media-store URI, and the same URI
        // resolves to the file's path.
        assertEquals(90, PhotoSelectorHelper.getExifDegree(host, uri));
        assertEquals(source.getPath(), PhotoSelectorHelper.getRealPathFromURI(host, uri));
        // A media id that was never added resolves to an empty path.
        assertEquals("", PhotoSelectorHelper.getRealPathFromURI(host, Uri.parse("content://media/external/images/media/999")));
    }

    @Test
    public void aFlingMovesByVelocityAndEndsOnceSlow() {
        FlingAnimation fling = new FlingAnimation();
        // With velocities of 100 and 200, one update of 100 moves by 10 and 20, which is each
        // velocity times 100 / 1000.
        fling.setVelocityX(100);
        fling.setVelocityY(200);
        final List<String> events = new ArrayList<>();
        fling.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float x, float y) {
                events.add(x + "," + y);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        GestureImageView view = new GestureImageView(host);
        assertTrue(fling.update(view, 100));
        assertEquals("10.0,20.0", events.get(0));
        int updates = 1;
        // Updates repeat until one returns false, and each update that returns true is counted.
        while (fling.update(view, 100)) {
            updates++;
        }
        assertEquals("complete", events.get(events.size() - 1));
        // updates + 2 events means the listener saw updates + 1 moves, one more than the updates
        // that returned true, followed by complete.
        assertEquals(updates + 2, events.size());
    }
}
