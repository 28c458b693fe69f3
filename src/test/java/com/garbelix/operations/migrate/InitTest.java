/*
 * Exercises SDK start-up and what it builds, with each test run against a StandInServer that setUp
 * starts and tearDown stops. Most tests start the SDK through StartExample.start and then read the
 * results back through ModulesManager and the shared singletons. They cover module rebuilding on a
 * second init, prefix order, a conf read from assets, server-time sync, sessions, the task pool
 * and foreground tracking.
 */
package com.garbelix.operations.migrate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.migrate.account.Session;
import com.garbelix.operations.migrate.account.SessionManager;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.migrate.utils.SDKTask;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.PathModule;
import com.garbelix.operations.migrate.utils.modules.ServerTimeModule;
import com.garbelix.operations.utils.SDKBackgroundUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.backend.StandInServer;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class InitTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the served family conf with system.apigateway replaced by exactly the given
     * prefixes, in the given order.
     */
    private String confWithPrefixes(String... prefixes) throws Exception {
        JSONObject conf = new JSONObject(server.familyConf());
        conf.getJSONObject("system").put("apigateway", new org.json.JSONArray(Arrays.asList(prefixes)));
        return conf.toString();
    }

    /**
     * Keeps the builder's order, so the tests can compare order.
     */
    private static List<String> prefixes(ServiceURLBuilder builder) {
        List<String> list = new ArrayList<>();
        for (LinkInfo info : builder.getPrefixes()) {
            list.add(info.getPrefix());
        }
        return list;
    }

    @Test
    public void aSecondInitDestroysAndRebuildsTheModules() throws Exception {
        assertFalse(StartExample.start(server.familyConf()).isOccurred());
        PathModule first = ModulesManager.pathModule();
        assertTrue(new File(first.getResourceStorageMediaPath()).isDirectory());
        String guestDeviceId = ModulesManager.dataCenterModule().getGuestDeviceId();

        // A second start with the same conf rebuilds the modules: the path module is a new
        // instance, yet the guest device id read before comes back unchanged.
        GPCException again = StartExample.start(server.familyConf());
        assertFalse(again.isOccurred());
        assertTrue(ModulesManager.isInited());
        assertNotSame(first, ModulesManager.pathModule());
        assertEquals(guestDeviceId, ModulesManager.dataCenterModule().getGuestDeviceId());
    }

    @Test
    public void theFamilyConfNamesTheServersAndTheAnsweringPrefixGoesFirst() throws Exception {
        String second = server.baseUrl() + "/second";
        StartExample.start(confWithPrefixes(server.baseUrl(), second));
        // The storage entry resolves to the server base plus /storage, showing that the conf's
        // server names were read.
        assertEquals(server.baseUrl() + "/storage", ModulesManager.getFamilyUrlManager().getGeneralUrl("storage").URL());

        ServiceURLBuilder builder = ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(ConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "/path");
        assertEquals(Arrays.asList(server.baseUrl(), second), prefixes(builder));
        assertEquals("/path", builder.getPath());

        // Picking the second prefix puts it first for builders made afterwards, so [base,
        // base/second] becomes [base/second, base].
        builder.setPickPrefix(app, new LinkInfo(second));
        ServiceURLBuilder later = ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(ConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "");
        assertEquals(Arrays.asList(second, server.baseUrl()), prefixes(later));
    }

    @Test
    public void withoutConfTextTheAssetsFileNamedBySetConfFileNameIsRead() throws Exception {
        // Set before start, because start(null) passes no conf text and the SDK then reads this
        // assets file instead.
        OperationsSDK.sharedInstance().setConfFileName("family_conf_from_assets.json");
        assertFalse(StartExample.start(null).isOccurred());
        assertEquals("https://general.assets.invalid/cs", ModulesManager.getFamilyUrlManager().getGeneralUrl("cs").URL());
        ServiceURLBuilder builder = ModulesManager.serviceURLBuilderManager().getServiceURLBuilder(null, RuleType.APIGATEWAY, "");
        assertEquals(Arrays.asList("https://gw1.assets.invalid", "https://gw2.assets.invalid"), prefixes(builder));
    }

    /**
     * The sync payload holds the version, the server timestamp, the device's elapsed realtime at
     * send and an empty metaConfig, sent as a JSON string in the data extra.
     */
    private void broadcastSync(String version, long serverTimestamp) throws Exception {
        JSONObject data = new JSONObject().put("v", version).put("serverTimestamp", serverTimestamp)
                .put("underDeviceStandbyTime", SystemClock.elapsedRealtime()).put("metaConfig", "");
        app.sendBroadcast(new Intent("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE").putExtra("data", data.toString()));
    }

    @Test
    public void theSyncBroadcastSetsTheServerClockAndAnotherVersionChangesNothing() throws Exception {
        StartExample.start(server.familyConf());
        long serverTime = 1_700_000_000_000L;
        broadcastSync("1", serverTime);
        // Polls until the module reports a synchronized time, then allows 1000 ms of difference
        // for the time that passes between broadcast and read.
        Wait.until("server time sync", () -> ServerTimeModule.sharedInstance().isSynchronizedServerTime());
        assertEquals(serverTime, ServerTimeModule.sharedInstance().getSeverTimestamp(), 1000);

        // A broadcast with another version and timestamp 42 must leave the time where the first
        // one put it; the condition below holds at once.
        broadcastSync("2", 42L);
        Wait.until("broadcast delivered", () -> true);
        assertEquals(serverTime, ServerTimeModule.sharedInstance().getSeverTimestamp(), 1000);
    }

    @Test
    public void sessionsAreCreatedRefreshedInvalidatedAndExpired() throws Exception {
        StartExample.start(server.familyConf());
        final List<Notification> seen = new ArrayList<>();
        ModulesManager.notificationCenter().addObserver("session_has_been_invalid", seen::add);
        ModulesManager.notificationCenter().addObserver("session_has_been_expired", seen::add);
        SessionManager sessions = SessionManager.sharedInstance();

        // With true as the fourth argument, the second quickCreate returns the same Session object
        // with user id and access key replaced.
        Session created = sessions.quickCreate("guest", "user-1", "access-1", false, "", null, null);
        Session refreshed = sessions.quickCreate("guest", "user-2", "access-2", true, "", null, null);
        assertSame(created, refreshed);
        assertEquals("user-2", sessions.currentSession().getUserId());
        assertEquals("access-2", sessions.currentSession().getAccesskey());

        // Posting service_session_has_been_expired leads to session_has_been_expired carrying the
        // refreshed session; the assertions do not wait, so both notifications must arrive before
        // these calls return.
        sessions.invalidateCurrentSession();
        ModulesManager.notificationCenter().postNotification(new Notification("service_session_has_been_expired"));
        assertEquals("session_has_been_invalid", seen.get(0).getName());
        assertEquals("session_has_been_expired", seen.get(1).getName());
        assertSame(refreshed, seen.get(1).getObject());
    }

    @Test
    public void sessionExpiryReadsTheUtcDeadlineWhateverTheTimeZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is JVM-wide, so the old one is restored in finally; a zone away from
        // UTC checks that the deadline is not shifted by the local offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            StartExample.start(server.familyConf());
            long now = System.currentTimeMillis() / 1000;
            // A deadline one hour ahead is not expired; a deadline 60 seconds past, set through a
            // second quickCreate, makes the first Session object report expired, so that call
            // updated the same session.
            Session session = SessionManager.sharedInstance().quickCreate("guest", "u", "a", false, String.valueOf(now + 3600), null, null);
            assertFalse(session.isSessionExpired());
            SessionManager.sharedInstance().quickCreate("guest", "u", "a", false, String.valueOf(now - 60), null, null);
            assertTrue(session.isSessionExpired());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void everySDKTaskSharesOneFrequentPoolAndAFailedWriteIsReported() throws Exception {
        // cores is the processor count plus one, and cores + 3 tasks are submitted; with 4
        // processors that gives 8 tasks on at most 5 FrequentlyTask threads.
        int cores = Runtime.getRuntime().availableProcessors() + 1;
        CountDownLatch done = new CountDownLatch(cores + 3);
        for (int i = 0; i < cores + 3; i++) {
            new SDKTask().excuteForFrequently(() -> null, (error, result) -> done.countDown());
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Counts every live FrequentlyTask thread in the JVM, including any left by earlier
        // SDKTasks, so the bound holds only if all SDKTasks share one pool.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("FrequentlyTask")).count();
        assertTrue(threads + " threads", threads <= cores);

        // The missing directory does not exist; writeStringToFile must report the failed write by
        // returning false, not by throwing.
        assertFalse(FileHelper.writeStringToFile(new File(app.getCacheDir(), "missing/conf.json").getPath(), "{}"));
    }

    @Test
    public void startedActivitiesKeepTheAppInTheForeground() {
        // The SDK is not started here: ExampleApplication's onCreate already handed the app to the
        // SDK, and a started Activity must count as foreground until it is stopped.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(SDKBackgroundUtil.isAppInForeground(app));
        activity.stop();
        assertFalse(SDKBackgroundUtil.isAppInForeground(app));
    }
}
