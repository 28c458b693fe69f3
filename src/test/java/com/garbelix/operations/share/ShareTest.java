/*
 * Checks that the page's shareImage call downloads an image from the server, saves it in the
 * internal share media path and opens a system chooser for it through the SDK's file provider. A
 * video share through InternalVideoShareAction is checked the same way. setUp starts the server,
 * configures the SDK, opens a TSHybridWebViewController and keeps its "gpc" JavaScript interface
 * for both tests to call. Started activities are read from the application's shadow, and the
 * chooser must carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.garbelix.operations.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.share.action.InternalVideoShareAction;
import com.garbelix.operations.sdk.R;
import com.garbelix.tsh.ui.TSHybridWebViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import standin.backend.StandInServer;
import testsupport.Wait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class ShareTest {

    private StandInServer server;
    private Application app;
    private JavaScriptHandlerImpl page;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        StartExample.start(server.familyConf());
        app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TSHybridWebViewController panel = Robolectric.buildActivity(TSHybridWebViewController.class,
                new Intent(host, TSHybridWebViewController.class)).setup().get();
        WebView webView = panel.findViewById(R.id.wv_tsh);
        page = (JavaScriptHandlerImpl) shadowOf(webView).getJavascriptInterface("gpc");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the stream to its end and closes it, even when the read throws.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void thePagesImageIsDownloadedOnceAndSharedThroughTheFileProviderAsAVideoIs() throws Exception {
        byte[] image = new byte[4000];
        new Random(4).nextBytes(image);
        // putFile stores the bytes and returns the rest of the path under /files/ that serves
        // them.
        String url = server.baseUrl() + "/files/" + server.putFile("banner.png", image, "image/png");

        page.shareImage(url);
        // The chooser appears only after the download completes, so the test polls for it.
        Wait.until("the share sheet", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the share authority, and reading it through the
        // resolver must return the downloaded bytes.
        assertEquals("content", shared.getScheme());
        assertEquals("com.garbelix.operations.sdk.share", shared.getAuthority());
        assertArrayEquals(image, read(app.getContentResolver().openInputStream(shared)));
        // The download is kept under its own file name in the internal share media path.
        assertTrue(new File(ModulesManager.pathModule().getInternalShareMediaPath(), "banner.png").exists());
        int requests = server.requests().size();

        page.shareImage(url);
        Wait.until("the second share sheet", () -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
        // A second share of the same URL adds no server request, so it is served from the file the
        // first share saved.
        assertEquals(requests, server.requests().size());

        // The provider keeps its roots once read, so the video goes in the same test.
        InternalVideoShareAction action = new InternalVideoShareAction(ModulesManager.pathModule().getShareMediaFileProvider());
        // The video is written inside the directory that the action reports as shareable.
        File video = new File(action.allowShareDirectory(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        action.execute(app, video);
        Intent sendVideo = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", sendVideo.getType());
        Uri sharedVideo = sendVideo.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(new byte[]{1, 2, 3}, read(app.getContentResolver().openInputStream(sharedVideo)));
    }

    @Test
    public void aFailedDownloadSharesNothing() throws Exception {
        page.shareImage(server.baseUrl() + "/files/none/missing.png");
        Wait.until("the download attempt", () -> server.last("/files/none/missing.png") != null);
        // Waits for late work after the failed download and lets the main looper run, then checks
        // that nothing was started.
        Thread.sleep(300);
        Wait.until("the main looper", () -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
