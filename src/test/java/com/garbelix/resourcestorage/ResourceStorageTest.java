/*
 * These Robolectric tests drive resource uploads and downloads end to end. Each photo is written
 * as a real JPEG and registered with FakeMedia, and an uploader is registered under a scene and
 * key. The test then opens the picker or gallery activity from the intent the game activity
 * started and feeds its results back by hand. The shared upload listener turns every outcome into
 * a string in events and keeps each resource in uploaded, and the tests poll these with
 * Wait.until. The server started per test records requests and stored files, so the tests check
 * token queries, uploaded bytes and request counts.
 */
package com.garbelix.resourcestorage;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.photoselector.PickerTest;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.bean.OPSResourceStatus;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.listener.ResourceDownloadListener;
import com.garbelix.resourcestorage.listener.ResourceUploadListener;
import com.garbelix.resourcestorage.ui.PhotoCropController;
import com.garbelix.resourcestorage.ui.PhotoUploadController;
import com.garbelix.resourcestorage.ui.PickerController;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.StandInServer;
import testsupport.FakeMedia;
import testsupport.Wait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class ResourceStorageTest {

    private StandInServer server;
    private Activity game;
    private File dir;
    /**
     * Both lists are wrapped with Collections.synchronizedList so listener callbacks can append
     * while the Wait.until predicates read the size. A test counts completed uploads as the size
     * of events, whatever their outcome.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<OPSResource> uploaded = Collections.synchronizedList(new ArrayList<OPSResource>());

    /**
     * Progress is ignored. Success records the resource and the task status, failure records the
     * error code, and cancel records a bare "cancel".
     */
    private final ResourceUploadListener uploads = new ResourceUploadListener() {
        @Override
        public void onProgress(OPSResourceTask task) {
        }

        @Override
        public void onSuccess(OPSResourceTask task, OPSResource resource) {
            uploaded.add(resource);
            events.add("success " + task.getStatus());
        }

        @Override
        public void onFailure(OPSResourceTask task, String errorCode) {
            events.add("failure " + errorCode);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    /**
     * The server must start before StartExample.start, which receives its family configuration.
     * FakeMedia is installed before any picker queries media, and each test gets a fresh temporary
     * directory for its JPEG files.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        StartExample.start(server.familyConf());
        FakeMedia.install();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        dir = Files.createTempDirectory("resources").toFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates a 60 x 40 bitmap of one colour and writes it as a JPEG at quality 100. It registers
     * the file with FakeMedia using its real length, and returns the id that FakeMedia.documentUri
     * turns into a pickable Uri. The 60 px width is what the upload tests later decode.
     */
    private long photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return FakeMedia.add(file, "image/jpeg", file.length(), "Camera", 1);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Counts only rows that received a file key. The try-with-resources closes the cursor even
     * when the count is read.
     */
    private int storedResources() {
        try (Cursor cursor = ModulesManager.getDataBaseModule().getDataBase("OPS_RESOURCE")
                .rawQuery("SELECT file_key FROM ops_resource WHERE file_key IS NOT NULL", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void photosPickedWithTheSystemPickerAreUploadedAndRecorded() throws Exception {
        long first = photo("a.jpg", 0xFF102030);
        long second = photo("b.jpg", 0xFF405060);
        OPSResourceStorage.getUploader(game, OPSUploadScene.FEEDBACK, "feedback-1").setResourceUploadListener(uploads);

        PickerController.startMultiPick(game, "feedback-1");
        // startMultiPick only starts an activity on the game. The test builds PickerController
        // from that intent, and the picker in turn starts the system picker for a result.
        PickerController picker = open(PickerController.class, shadowOf(game).getNextStartedActivity());
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("image/*", system.intent.getType());
        // A ClipData with two items stands in for a multiple selection from the system picker. The
        // result is fed back with the request code the picker itself used.
        ClipData clip = ClipData.newRawUri("", FakeMedia.documentUri(first));
        clip.addItem(new ClipData.Item(FakeMedia.documentUri(second)));
        Intent result = new Intent();
        result.setClipData(clip);
        picker.onActivityResult(system.requestCode, Activity.RESULT_OK, result);

        Wait.until("two uploads", () -> events.size() == 2);
        assertEquals(Collections.nCopies(2, "success " + OPSResourceStatus.Success), events);
        assertEquals(2, storedResources());
        assertTrue(picker.isFinishing());
        assertEquals("web-sso-token-of-player-1", server.last("/cs/ticket/upload-token").query.get("sso_token"));
        // The stored file still decodes to the 60 px width of the source bitmap.
        byte[] stored = server.file(uploaded.get(0).getDownloadKey());
        assertEquals(60, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }

    @Test
    public void aCropPickUploadsTheCroppedSquareAndAFailedPickIsReported() throws Exception {
        long photo = photo("wide.jpg", 0xFF708090);
        OPSResourceStorage.getUploader(game, OPSUploadScene.COMMUNITY, "avatar").setResourceUploadListener(uploads);
        PickerController.startCropPick(game, "avatar");
        PickerController picker = open(PickerController.class, shadowOf(game).getNextStartedActivity());
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        // A single pick comes back as plain data rather than ClipData.
        picker.onActivityResult(system.requestCode, Activity.RESULT_OK, new Intent().setData(FakeMedia.documentUri(photo)));

        // After a crop pick, the picker starts the crop activity for a result with request code
        // 21009. The test opens that activity itself, presses crop, and hands its result intent
        // back to the picker.
        ShadowActivity.IntentForResult cropping = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(21009, cropping.requestCode);
        PhotoCropController crop = open(PhotoCropController.class, cropping.intent);
        crop.findViewById(com.garbelix.operations.sdk.R.id.bt_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        picker.onActivityResult(21009, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        Wait.until("the avatar upload", () -> events.size() == 1);
        byte[] stored = server.file(uploaded.get(0).getDownloadKey());
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 60 x 40 source comes back as a 40 x 40 square, the length of its shorter side.
        assertEquals(40, avatar.getWidth());
        assertEquals(40, avatar.getHeight());
        // The cropped image is left as a file under the resource storage media path.
        assertTrue(new File(ModulesManager.pathModule().getResourceStorageMediaPath()).list().length > 0);
        assertEquals("web-sso-token-of-player-1", server.last("/social/community/upload_token").query.get("sso_token"));

        // The same JPEG bytes are registered again as image/gif with a size of 10. Picking that
        // entry ends in failure 700105, which arrives as the second event.
        long gif = FakeMedia.add(new File(dir, "wide.jpg"), "image/gif", 10, "Camera", 2);
        OPSResourceStorage.getUploader(game, OPSUploadScene.COMMUNITY, "avatar-2").setResourceUploadListener(uploads);
        PickerController.startCropPick(game, "avatar-2");
        PickerController again = open(PickerController.class, shadowOf(game).getNextStartedActivity());
        again.onActivityResult(shadowOf(again).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                new Intent().setData(FakeMedia.documentUri(gif)));
        assertEquals("failure 700105", events.get(1));
    }

    @Test
    public void theGalleryUploadsTheSelectionOrCropsOnePhotoOrCancels() throws Exception {
        photo("g.jpg", 0xFF112233);
        // Read permission is granted before the gallery opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OPSResourceStorage.getUploader(game, OPSUploadScene.LIVE_CHAT, "gallery").setResourceUploadListener(uploads);

        PhotoUploadController.startMultiUpload(game, "gallery");
        Intent multi = shadowOf(game).getNextStartedActivity();
        // The multi upload gallery is started with TYPE "0" and shows the right button. The single
        // upload gallery is started with TYPE "3" and hides it.
        assertEquals("0", multi.getStringExtra("TYPE"));
        PhotoUploadController gallery = open(PhotoUploadController.class, multi);
        GridView grid = gallery.findViewById(com.brateno.R.id.gv_photos_ar);
        // The grid adapter is filled after the activity starts, so the test waits until it holds
        // the one registered photo.
        Wait.until("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, gallery.findViewById(com.brateno.R.id.btn_right_lh).getVisibility());
        // The photo is selected through the callback directly, with no view. The right button then
        // submits the selection for upload.
        gallery.onCheckedChanged((PhotoModel) grid.getAdapter().getItem(0), null, true);
        gallery.findViewById(com.brateno.R.id.btn_right_lh).performClick();
        Wait.until("the gallery upload", () -> events.size() == 1);
        assertEquals("success " + OPSResourceStatus.Success, events.get(0));
        assertEquals("web-sso-token-of-player-1", server.last("/cs/livechat/upload_token").query.get("sso_token"));

        // This uploader gets no listener, so the single upload flow adds nothing to events.
        OPSResourceStorage.getUploader(game, OPSUploadScene.LIVE_CHAT, "single");
        PhotoUploadController.startSingleUpload(game, "single");
        Intent single = shadowOf(game).getNextStartedActivity();
        assertEquals("3", single.getStringExtra("TYPE"));
        PhotoUploadController avatar = open(PhotoUploadController.class, single);
        GridView avatarGrid = avatar.findViewById(com.brateno.R.id.gv_photos_ar);
        Wait.until("the photos", () -> avatarGrid.getAdapter() != null && avatarGrid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, avatar.findViewById(com.brateno.R.id.btn_right_lh).getVisibility());
        // In single mode, tapping a photo starts the crop activity for a result instead of
        // uploading it.
        avatar.onItemClick(0);
        assertEquals(PhotoCropController.class.getName(), shadowOf(avatar).getNextStartedActivityForResult().intent.getComponent().getClassName());

        OPSResourceStorage.getUploader(game, OPSUploadScene.LIVE_CHAT, "cancel").setResourceUploadListener(uploads);
        PhotoUploadController.startMultiUpload(game, "cancel");
        PhotoUploadController cancelled = open(PhotoUploadController.class, shadowOf(game).getNextStartedActivity());
        // The back button cancels. The listener gets onCancel as the second event, and the gallery
        // finishes.
        cancelled.findViewById(com.brateno.R.id.bv_back_lh).performClick();
        assertEquals("cancel", events.get(1));
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void theUploadGalleryShowsARefusedPictureUnchecked() throws Exception {
        photo("small.jpg", 0xFF445566);
        // The same file is registered a second time with a reported size of 100 MB, so the grid
        // shows two entries.
        FakeMedia.add(new File(dir, "small.jpg"), "image/jpeg", 100L * 1024 * 1024, "Camera", 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OPSResourceStorage.getUploader(game, OPSUploadScene.LIVE_CHAT, "huge");
        PhotoUploadController.startMultiUpload(game, "huge");
        PhotoUploadController gallery = open(PhotoUploadController.class, shadowOf(game).getNextStartedActivity());
        GridView grid = gallery.findViewById(com.brateno.R.id.gv_photos_ar);
        Wait.until("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // The grid is laid out so that child views exist. Clicking the checkbox of child 0 is
        // refused with a toast.
        PickerTest.layout(grid);
        ((CheckBox) grid.getChildAt(0).findViewById(com.brateno.R.id.cb_photo_lpsi)).performClick();
        assertEquals("The file is too large to send (100 MB at most).", ShadowToast.getTextOfLatestToast());
        // The grid is laid out again so the rebound child shows the model state, which is still
        // unchecked.
        PickerTest.layout(grid);
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(com.brateno.R.id.cb_photo_lpsi)).isChecked());
    }

    /** The arguments of one download. */
    private static class Download implements ResourceDownloadListener {
        /**
         * The field is volatile because the download callback writes it while the Wait.until
         * predicate reads it. It stays null until success or failure arrives.
         */
        volatile String outcome;

        @Override
        public void onProgress(String downloadKey, float progress) {
        }

        @Override
        public void onSuccess(String downloadKey, String filePath) {
            outcome = "success";
        }

        @Override
        public void onFailure(String downloadKey, String errorCode) {
            outcome = "failure " + errorCode;
        }
    }

    /**
     * Uses the downloader returned by getDownloader, replaces its listener with a fresh one for
     * each call, and blocks until an outcome is set.
     */
    private Download download(String key, File target) {
        Download download = new Download();
        OPSResourceDownloader downloader = OPSResourceStorage.getDownloader();
        downloader.setResourceDownloadListener(download);
        downloader.start(key, target.getPath());
        Wait.until("the download", () -> download.outcome != null);
        return download;
    }

    @Test
    public void aStoredResourceDownloadsOnceThenFromTheCacheUntilItIsCleaned() throws Exception {
        long id = photo("c.jpg", 0xFF445566);
        // The PhotoModel is built by hand and delivered straight to the uploader the module holds
        // under "direct", bypassing every picker screen.
        PhotoModel model = new PhotoModel(new File(dir, "c.jpg").getPath());
        model.setId(id);
        model.setName("c.jpg");
        model.setSize(new File(dir, "c.jpg").length());
        OPSResourceStorage.getUploader(game, OPSUploadScene.FEEDBACK, "direct").setResourceUploadListener(uploads);
        ModulesManager.getResourceStorageModule().getResourceUploader("direct").deliver(new ArrayList<>(Collections.singletonList(model)));
        Wait.until("the upload", () -> uploaded.size() == 1);
        String key = uploaded.get(0).getDownloadKey();

        File target = new File(dir, "out/c.jpg");
        assertEquals("success", download(key, target).outcome);
        assertArrayEquals(server.file(key), Files.readAllBytes(target.toPath()));
        // The request count after the first download is the baseline for the cache checks that
        // follow.
        int requests = server.requests().size();

        // A second download of the same key, to a different path, makes no server request.
        assertEquals("success", download(key, new File(dir, "again.jpg")).outcome);
        assertEquals(requests, server.requests().size());

        // After cleanCache the next download makes exactly one request.
        OPSResourceStorage.cleanCache();
        assertEquals("success", download(key, new File(dir, "third.jpg")).outcome);
        assertEquals(requests + 1, server.requests().size());

        // With capacity 0, a key that was downloaded just before still costs another request.
        OPSResourceStorage.setCapacity(0);
        assertEquals("success", download(key, new File(dir, "fourth.jpg")).outcome);
        assertEquals(requests + 2, server.requests().size());

        // An unknown key fails with 700202. By the end, the module no longer holds an uploader
        // under "direct".
        assertEquals("failure 700202", download("unknown", new File(dir, "x.jpg")).outcome);
        assertNull(ModulesManager.getResourceStorageModule().getResourceUploader("direct"));
    }
}
