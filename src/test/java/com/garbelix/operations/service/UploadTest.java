/*
 * Drives the upload flow end to end under Robolectric. A web panel's "gpc" JavaScript interface
 * opens the picker, and the test feeds the gallery's reply back with receiveResult. It then
 * follows the scripts the panel evaluates into its WebView to read the progress, the final
 * showResult call and the task id. setUp starts a local server, points the SDK at it through
 * StartExample, installs FakeMedia, and creates a host activity and a temp directory that every
 * helper and test share. The server's storageGate latch lets a test hold an upload in flight, and
 * the files the server stores are read back to compare with what was picked.
 */
package com.garbelix.operations.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.sdk.R;
import com.garbelix.operations.service.upload.UploadFileManager;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.tsh.ui.TSHybridWebViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.StandInServer;
import testsupport.FakeMedia;
import testsupport.Wait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class UploadTest {

    /**
     * The SSO token the server is expected to receive as sso_token when the panel asks for an
     * upload token.
     */
    private static final String TOKEN = "web-sso-token-of-player-1";
    /**
     * Matches the final script: group 1 is Img or Media, group 2 is the JSON reply and group 3 is
     * the quoted task id; the trailing '0' must be literal for a match.
     */
    private static final Pattern RESULT = Pattern.compile("javascript:Upload(Img|Media)\\.showResult\\((.*), '(.*)', '0'\\)");
    private StandInServer server;
    private Activity host;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        StartExample.start(server.familyConf());
        FakeMedia.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        dir = Files.createTempDirectory("upload").toFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the panel with an intent from the host activity, so each panel goes through full
     * setup as if the host had launched it.
     */
    private <T extends BaseWebActivity> T panel(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(host, type)).setup().get();
    }

    private static WebView web(Activity panel) {
        return panel.findViewById(R.id.wv_tsh);
    }

    /**
     * Only the most recent script is kept, so earlier calls such as checkLimitNum are replaced by
     * the progress and result scripts; it may be null before any script runs.
     */
    private static String lastScript(Activity panel) {
        return shadowOf(web(panel)).getLastEvaluatedJavascript();
    }

    /** The page opens the gallery, and the gallery answers with the models. */
    private static void pick(Activity panel, String type, PhotoModel... models) {
        // Granting storage read first keeps the picker call from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        JavaScriptHandlerImpl page = (JavaScriptHandlerImpl) shadowOf(web(panel)).getJavascriptInterface("gpc");
        if ("0".equals(type)) {
            // 9 is the pick limit, and item-1 is the page item id that later scripts echo back.
            page.openImagePicker(9, "item-1");
        } else {
            page.openMediaPicker(9, "item-1", "{\"allowPickingVideo\":true}");
        }
        // Advances main-looper time by 700 ms so that posted work has run before the started
        // gallery activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent gallery = shadowOf(panel).getNextStartedActivityForResult().intent;
        // The gallery's reply carries the photos list, the item id and TYPE, where "0" went to the
        // image picker and any other value to the media picker in the branch above.
        Intent result = new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(models))).putExtra("item_id", "item-1").putExtra("TYPE", type);
        shadowOf(panel).receiveResult(gallery, Activity.RESULT_OK, result);
    }

    private PhotoModel image() throws Exception {
        // The image is 64 wide by 48 high, so a rotation shows up as swapped sizes after upload.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2080C0);
        File file = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation 6 is the standard tag for a 90-degree turn; the first test expects the
        // uploaded image to come back 48 by 64.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        PhotoModel model = new PhotoModel(file.getPath());
        // Registering the file with FakeMedia gives the model a media-store id that the upload
        // code can look up.
        model.setId(FakeMedia.add(file, "image/jpeg", file.length(), "Camera", 1));
        model.setName("photo.jpg");
        model.setSize(file.length());
        return model;
    }

    private PhotoModel video(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes repeatable for any given size.
        new Random(size).nextBytes(bytes);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        PhotoModel model = new PhotoModel(file.getPath());
        model.setType("video");
        model.setName(name);
        model.setSize(size);
        // Points the model at the file by URI; the multipart test later swaps in a content URI.
        model.setUri(Uri.fromFile(file).toString());
        return model;
    }

    private static Matcher awaitResult(Activity panel) {
        // Polls until the latest script is a result, then rebuilds the matcher, because group()
        // needs a successful matches() on that same matcher.
        Wait.until("the upload result", () -> lastScript(panel) != null && RESULT.matcher(lastScript(panel)).matches());
        Matcher matcher = RESULT.matcher(lastScript(panel));
        assertTrue(matcher.matches());
        return matcher;
    }

    @Test
    public void aPickedPhotoIsCompressedAndUploadedDirectlyForTsh() throws Exception {
        // A one-count latch the server waits on before answering the storage upload, which keeps
        // the upload open until countDown.
        server.storageGate = new CountDownLatch(1);
        TSHybridWebViewController panel = panel(TSHybridWebViewController.class);
        pick(panel, "0", image());
        // Right after the pick, the page is only told how many items item-1 now holds.
        assertEquals("javascript:UploadImg.checkLimitNum('item-1', 1)", lastScript(panel));

        // While the server holds the upload, the page's last script is the progress, which names the task.
        Wait.until("the storage request", () -> server.last("/storage/upload") != null);
        Wait.until("the progress", () -> lastScript(panel).startsWith("javascript:UploadImg.showLoading('item-1', '"));
        // Splitting "javascript:UploadImg.showLoading('item-1', 'ID..." on quotes gives
        // ["...showLoading(", "item-1", ", ", "ID", ...], so index 3 is the task id.
        String taskId = lastScript(panel).split("'")[3];
        server.storageGate.countDown();
        Matcher result = awaitResult(panel);
        assertEquals("Img", result.group(1));
        assertEquals(taskId, result.group(3));
        JSONObject reply = new JSONObject(result.group(2));
        assertEquals(0, reply.getJSONObject("error").getInt("code"));
        byte[] stored = server.file(reply.getJSONObject("data").getString("key"));
        // Decoded from the bytes the server stored under the reply's key; 48 wide by 64 high is
        // the 64 by 48 source turned by its EXIF orientation.
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(48, uploaded.getWidth());
        assertEquals(64, uploaded.getHeight());
        assertEquals(TOKEN, server.last("/cs/ticket/upload-token").query.get("sso_token"));

        JavaScriptHandlerImpl page = (JavaScriptHandlerImpl) shadowOf(web(panel)).getJavascriptInterface("gpc");
        // Viewing the uploaded item by its task id must hand the viewer the original local file
        // path.
        page.openImageViewer("item-1", taskId, "");
        Intent viewer = shadowOf(panel).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PhotoModel> shown = (List<PhotoModel>) viewer.getSerializableExtra("photos");
        assertEquals(new File(dir, "photo.jpg").getPath(), shown.get(0).getAbsoluteFileSystemPath());

        // Closing the panel must drop the task, so its uploading file reads back as empty.
        panel.findViewById(R.id.iv_close).performClick();
        assertEquals("", UploadFileManager.sharedInstance().getUploadingFile(taskId));
    }

    @Test
    public void aFileJustOverFiveMegabytesArrivesWholeThroughTheMultipartUpload() throws Exception {
        // 5 * 1024 * 1024 + 100 = 5,242,980 bytes, which is 100 bytes past five MiB.
        int size = 5 * 1024 * 1024 + 100;
        PhotoModel video = video("clip.mp4", size);
        // The picked content hands out at most 64 KB a read, as a pipe does.
        Uri content = Uri.parse("content://short.reads/clip.mp4");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(content,
                new FilterInputStream(new FileInputStream(new File(dir, "clip.mp4"))) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Capping each read at 65,536 bytes forces the upload code to loop over
                        // partial reads to send the whole file.
                        return super.read(b, off, Math.min(len, 65536));
                    }
                });
        video.setUri(content.toString());
        LiveChatWebViewController panel = panel(LiveChatWebViewController.class);
        pick(panel, "1", video);
        // "javascript:UploadMedia.prepare('ID')" split on quotes gives ["...prepare(", "ID", ")"],
        // so index 1 is the task id; the next assert checks the whole script.
        String taskId = lastScript(panel).split("'")[1];
        assertEquals("javascript:UploadMedia.prepare('" + taskId + "')", lastScript(panel));

        Matcher result = awaitResult(panel);
        assertEquals(taskId, result.group(3));
        JSONObject reply = new JSONObject(result.group(2));
        assertEquals(size, reply.getJSONObject("data").getInt("size"));
        // The server's copy must equal the file byte for byte, and the multipart complete request
        // must have been made.
        assertArrayEquals(Files.readAllBytes(new File(dir, "clip.mp4").toPath()), server.file(reply.getJSONObject("data").getString("key")));
        assertNotNull(server.last("/storage/multipart/complete"));
        assertEquals(TOKEN, server.last("/cs/livechat/upload_token").query.get("sso_token"));
    }

    @Test
    public void aFailedUploadReachesThePage() throws Exception {
        // The path names a file that was never written, so reading it fails during the upload.
        PhotoModel missing = new PhotoModel(new File(dir, "gone.mp4").getPath());
        missing.setType("video");
        missing.setName("gone.mp4");
        missing.setSize(10);
        TSHybridWebViewController panel = panel(TSHybridWebViewController.class);
        pick(panel, "1", missing);

        JSONObject reply = new JSONObject(awaitResult(panel).group(2));
        // The failure reaches the page as showResult with error code "8001", read as a string.
        assertEquals("8001", reply.getJSONObject("error").getString("code"));
    }

    @Test
    public void aDeletedImageIsNoLongerUploaded() throws Exception {
        server.storageGate = new CountDownLatch(1);
        LiveChatWebViewController panel = panel(LiveChatWebViewController.class);
        pick(panel, "1", video("short.mp4", 1000));
        Matcher prepared = Pattern.compile("javascript:UploadMedia.prepare\\('(.*)'\\)").matcher(lastScript(panel));
        assertTrue(prepared.matches());
        String taskId = prepared.group(1);
        JavaScriptHandlerImpl page = (JavaScriptHandlerImpl) shadowOf(web(panel)).getJavascriptInterface("gpc");

        // The upload is held at the server's gate, so the delete lands while it is in flight.
        Wait.until("the storage request", () -> server.last("/storage/upload") != null);
        // Deleting the task mid-upload must clear its uploading file at once.
        page.deleteImage("item-1", taskId);
        assertEquals("", UploadFileManager.sharedInstance().getUploadingFile(taskId));
        server.storageGate.countDown();
        // Gives the released upload time to finish in the background and then lets the main looper
        // run, before checking that no result script was sent.
        Thread.sleep(200);
        Wait.until("the main looper", () -> true);
        // String.valueOf turns a null script into "null", which cannot match.
        assertFalse(RESULT.matcher(String.valueOf(lastScript(panel))).matches());
    }
}
