package com.garbelix.operations.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;

import app.valvavik.service.ValvaVikService;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.sdk.R;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.wrapper.sdk.push.GPCFCMMessagingService;
import com.garbelix.wrapper.sdk.push.GPCPushMessageHandler;
import com.google.firebase.messaging.RemoteMessage;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.StandInServer;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class PushTest {

    private static final String TOKEN = "web-sso-token-of-player-1";
    private StandInServer server;
    private Application app;
    private NotificationManager notifications;

    /** The game's own launcher activity. */
    public static class GameActivity extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        StartExample.start(server.familyConf());
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void aPushGoesToTheModuleItIsForAndShowsInTheStatusBarInTheBackground() throws Exception {
        OperationsSDK sdk = OperationsSDK.sharedInstance();
        // No large icon is configured and the app icon is not a bitmap (as an adaptive icon is not).
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(0xFF3366CC));
        OperationsSDKNotificationConfig config = new OperationsSDKNotificationConfig(R.drawable.ops_a_ic_tsh_loading, 0, GameActivity.class.getName());
        assertFalse(sdk.didReceiveRemoteNotifications(app, map("m_source", "2", "m_tsh", "{}", "msg", "x"), config));
        assertFalse(sdk.didReceiveRemoteNotifications(app, map("m_source", "1", "m_other", "{}", "msg", "x"), config));
        assertEquals(0, posted().size());

        assertTrue(sdk.didReceiveRemoteNotifications(app,
                map("m_source", "1", "msg", "Your ticket has a reply", "m_title", "Support", "m_tsh", "{\"question_id\":\"42\"}"), config));
        Notification tsh = posted().get(0);
        assertEquals("Support", tsh.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your ticket has a reply", tsh.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ops_a_ic_tsh_loading, tsh.getSmallIcon().getResId());
        assertNull(tsh.getLargeIcon());
        Intent opens = shadowOf(tsh.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());

        JSONObject json = new JSONObject().put("m_source", "1").put("msg", "An agent answered").put("m_livechat", "{}");
        assertTrue(sdk.didReceiveRemoteNotifications(app, json, null));
        assertEquals(2, posted().size());
        // The shadow lists notifications by key, not by the order they were posted.
        Notification chat = posted().get("Support".equals(posted().get(0).extras.getString(Notification.EXTRA_TITLE)) ? 1 : 0);
        assertEquals("An agent answered", chat.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(GameActivity.class.getName(), shadowOf(chat.contentIntent).getSavedIntent().getComponent().getClassName());

        assertTrue(sdk.didReceiveRemoteNotifications(app, map("m_source", "1", "msg", "m", "m_prime_membership", "{}"), config));
        assertEquals(2, posted().size());
    }

    @Test
    public void inTheForegroundAnOpenPageTakesThePushElseTheInGameSwitchDecides() {
        OperationsSDK sdk = OperationsSDK.sharedInstance();
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Map<String, String> push = map("m_source", "1", "msg", "Reply", "m_tsh", "{\"question_id\":\"7\"}");

        assertTrue(sdk.didReceiveRemoteNotifications(app, push, null));
        assertEquals(0, posted().size());
        sdk.setNotificationsEnabledInGame(true);
        assertTrue(sdk.didReceiveRemoteNotifications(app, push, null));
        assertEquals(1, posted().size());

        TSHybridWebViewController page = Robolectric.buildActivity(TSHybridWebViewController.class,
                new Intent(game, TSHybridWebViewController.class)).setup().get();
        assertTrue(sdk.didReceiveRemoteNotifications(app, push, null));
        assertEquals(1, posted().size());
        String delivered = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_tsh)).getLastLoadedUrl();
        assertTrue(delivered, delivered.startsWith("javascript:confirmNewReply(") && delivered.contains("question_id") && delivered.contains("Reply"));
    }

    @Test
    public void primeMembershipStateComesFromTheServerThenTheCacheAndLinkOneRefreshesIt() throws Exception {
        server.primeProfiles.put(TOKEN, new JSONObject("{\"show_entry\":1,\"is_prime\":0,\"cache_ttl\":300,\"notice\":{\"show\":1}}"));
        final List<String> states = Collections.synchronizedList(new ArrayList<String>());
        OperationsSDK.sharedInstance().primeMembership().setUnreadMessageCountCallback((entry, notice) -> states.add(entry + "," + notice));
        Wait.until("the first state", () -> states.size() == 1);
        assertEquals("true,true", states.get(0));
        File cache = new File(ModulesManager.pathModule().getValvaVikUpdateCachePath(), new MD5().getMD5ofStr("player-1"));
        Wait.until("the cache write", cache::exists);
        int asked = server.requests().size();

        OperationsSDK.sharedInstance().primeMembership().setUnreadMessageCountCallback((entry, notice) -> states.add(entry + "," + notice));
        Wait.until("the cached state", () -> states.size() == 2);
        assertEquals("true,false", states.get(1));
        assertEquals(asked, server.requests().size());

        server.primeProfiles.put(TOKEN, new JSONObject("{\"show_entry\":0,\"is_prime\":1,\"cache_ttl\":300}"));
        assertFalse(OperationsSDK.sharedInstance().didReceiveLinkOneMessage(1, "{\"cmd\":1}"));
        Wait.until("the refreshed state", () -> states.size() == 3);
        assertEquals("false,false", states.get(2));
        assertEquals(TOKEN, server.last("/ums/prime/client/user/index").query.get("sso_token"));
    }

    @Test
    public void theServiceClientAsksWithTheTokenInAHeader() throws Exception {
        server.primeProfiles.put(TOKEN, new JSONObject("{\"show_entry\":1,\"is_prime\":1,\"level_label\":\"Gold\"}"));
        final PrimeMembershipUserProfiles[] result = new PrimeMembershipUserProfiles[1];
        final boolean[] done = new boolean[1];
        new ValvaVikService(app).update("game-1", "player-1", TOKEN, profiles -> {
            result[0] = profiles;
            done[0] = true;
        });
        Wait.until("the profile", () -> done[0]);
        assertEquals("Gold", result[0].getLevelLabel());
        assertEquals(TOKEN, server.last("/ums/prime/client/user/index").header("sso_token"));

        done[0] = false;
        new ValvaVikService(app).update("game-1", "player-1", "unknown-token", profiles -> {
            result[0] = profiles;
            done[0] = true;
        });
        Wait.until("the failed profile", () -> done[0]);
        assertNull(result[0]);
    }

    /** The game's messaging service: its handler shows pushes with notification id 7. */
    public static class GameMessagingService extends GPCFCMMessagingService {
        static boolean inGame;

        @Override
        protected GPCPushMessageHandler getGPCPushMessageHandler() {
            return new GPCPushMessageHandler(this) {
                @Override
                protected boolean areNotificationsEnabledInGame() {
                    return inGame;
                }

                @Override
                protected int notificationId() {
                    return 7;
                }

                @Override
                protected int notificationLargeIcon() {
                    return R.drawable.ops_a_ic_tsh_loadfailed;
                }

                @Override
                protected int notificationSmallIcon() {
                    return R.drawable.ops_a_ic_tsh_loading;
                }

                @Override
                protected String notificationTitle() {
                    return "Game";
                }
            };
        }
    }

    @Test
    public void aFirebaseDataMessageBecomesANotificationThatOpensTheGame() {
        GameMessagingService service = Robolectric.setupService(GameMessagingService.class);
        service.onMessageReceived(new RemoteMessage("sender", map("msg", "Come back", "m_qid", "q-1")));
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Game", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("q-1", opens.getStringExtra("messageId"));
        assertEquals("0", opens.getStringExtra("messageState"));
        assertEquals("0", app.getSharedPreferences("gpc_message_marker", Context.MODE_PRIVATE).getString("q-1", null));
    }

    @Test
    public void firebaseMessagesAreSuppressedAsTheRulesSay() {
        GameMessagingService service = Robolectric.setupService(GameMessagingService.class);
        service.onMessageReceived(new RemoteMessage("sender", map("msg", "For the SDK", "m_qid", "q-2", "m_source", "1")));
        service.onMessageReceived(new RemoteMessage("sender", map("msg", "CRM", "m_qid", "q-3", "m_crm", "campaign")));
        service.onMessageReceived(new RemoteMessage("sender", map("msg", "", "m_qid", "q-4")));
        assertEquals(0, posted().size());

        Robolectric.buildActivity(GameActivity.class).setup();
        GameMessagingService.inGame = false;
        service.onMessageReceived(new RemoteMessage("sender", map("msg", "In game", "m_qid", "q-5")));
        assertEquals(0, posted().size());
        assertEquals("5", app.getSharedPreferences("gpc_message_marker", Context.MODE_PRIVATE).getString("q-5", null));
        GameMessagingService.inGame = true;
        service.onMessageReceived(new RemoteMessage("sender", map("msg", "In game", "m_qid", "q-6")));
        assertEquals(1, posted().size());
    }
}
