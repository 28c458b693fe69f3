/*
 * Robolectric tests of the ticket (TSH), prime membership and live chat web panels and of the
 * wrapper's web dialog. Each test starts a local server, starts the SDK with that server's
 * configuration and builds a plain host Activity; panels are then opened either through an SDK
 * call, whose started intent is taken from the host's shadow and launched, or from a hand-built
 * intent. Page-side bridge calls are made by fetching the object registered as JavaScript
 * interface "gpc" and calling it directly, and results are read back from shadows: loaded URLs,
 * headers, evaluated scripts, started intents and dialogs.
 */
package com.garbelix.operations.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.sdk.R;
import com.garbelix.operations.utils.CookieHelperKt;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.operations.utils.KeyboardUtils;
import com.garbelix.operations.utils.UserAgentHelperKt;
import com.garbelix.primemembership.bean.PrimeMembershipAppearance;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.StandInServer;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class PanelTest {

    /**
     * The sso_token every panel URL in these tests is expected to carry.
     */
    private static final String TOKEN = "web-sso-token-of-player-1";
    private StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Order matters: the SDK is started from the running server's configuration, and only then
        // is the host Activity created and resumed.
        server = StandInServer.start();
        StartExample.start(server.familyConf());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server each time lets the next test start its own.
        server.stop();
    }

    /**
     * Takes the next intent the activity started off the shadow's queue, so successive calls see
     * successive starts; fails the test if there is none.
     */
    private Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /**
     * Builds the activity with this intent and runs it through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each panel type used here holds its WebView under the same wv_tsh id.
     */
    private static WebView web(Activity panel) {
        return panel.findViewById(R.id.wv_tsh);
    }

    /**
     * The panel registers its bridge as "gpc"; the test calls that object as the page would.
     */
    private static JavaScriptHandlerImpl page(WebView webView) {
        return (JavaScriptHandlerImpl) shadowOf(webView).getJavascriptInterface("gpc");
    }

    /**
     * Builds the expected ticket page URL with the extra appended after repayment=0; for example
     * page "detail" and extra "&ticket_id=t-9" give the base URL plus
     * /cs-ticket/detail?game_id=game-1&sso_token=web-sso-token-of-player-1&repayment=0&ticket_id=t-9.
     */
    private String ticketsUrl(String page, String extra) {
        return server.baseUrl() + "/cs-ticket/" + page + "?game_id=game-1&sso_token=" + TOKEN + "&repayment=0" + extra;
    }

    /**
     * Each ticket service call starts a new TSH panel, and the SHOW_TICKETS_LIST and
     * SHOW_REPAYMENT extras choose the list and repayment pages.
     */
    @Test
    public void theTshPanelLoadsItsPagesWithTheTokenAndItsHeaders() {
        OperationsSDK.sharedInstance().ticketService().showPanel(host);
        TSHybridWebViewController tickets = open(TSHybridWebViewController.class, started(host));
        assertEquals(ticketsUrl("tickets", ""), shadowOf(web(tickets)).getLastLoadedUrl());
        // Headers passed along with the last loadUrl call.
        Map<String, String> headers = shadowOf(web(tickets)).getLastAdditionalHttpHeaders();
        assertEquals("1", headers.get("x-gpc-ticket-hybrid"));
        assertEquals("1;gpc=s2", headers.get("x-gpc-evo"));
        assertEquals("0.1", headers.get("x-ops-jsbridge-version"));

        OperationsSDK.sharedInstance().ticketService().showClosingAccount(host);
        TSHybridWebViewController closing = open(TSHybridWebViewController.class, started(host));
        assertEquals(ticketsUrl("tickets", "&method=delete_account"), shadowOf(web(closing)).getLastLoadedUrl());

        OperationsSDK.sharedInstance().ticketService().showTicketPanel(host, "t-9");
        TSHybridWebViewController detail = open(TSHybridWebViewController.class, started(host));
        assertEquals(ticketsUrl("detail", "&ticket_id=t-9"), shadowOf(web(detail)).getLastLoadedUrl());

        Intent list = new Intent(host, TSHybridWebViewController.class).putExtra("SHOW_TICKETS_LIST", "1");
        assertEquals(ticketsUrl("list", ""), shadowOf(web(open(TSHybridWebViewController.class, list))).getLastLoadedUrl());
        Intent repayment = new Intent(host, TSHybridWebViewController.class).putExtra("SHOW_REPAYMENT", "1");
        assertEquals(ticketsUrl("repayment", ""), shadowOf(web(open(TSHybridWebViewController.class, repayment))).getLastLoadedUrl());

        // Only the first panel is checked as finishing after closePanel.
        OperationsSDK.sharedInstance().ticketService().closePanel();
        assertTrue(tickets.isFinishing());
    }

    @Test
    public void thePrimeMembershipPanelShowsTheAppearanceAndCloses() {
        // Set before showPanel so the panel built next uses these icons and this header colour.
        OperationsSDK.sharedInstance().primeMembership()
                .setAppearance(new PrimeMembershipAppearance(R.drawable.ops_a_ic_tsh_loading, R.drawable.ops_a_ic_tsh_loadfailed, "#123456"));
        OperationsSDK.sharedInstance().primeMembership().showPanel(host);
        PrimeMembershipWebViewController panel = open(PrimeMembershipWebViewController.class, started(host));

        assertEquals(server.baseUrl() + "/prime-membership/index?game_id=game-1&user_id=player-1&sso_token=" + TOKEN,
                shadowOf(web(panel)).getLastLoadedUrl());
        ImageView back = panel.findViewById(R.id.iv_back_content);
        ImageView exit = panel.findViewById(R.id.iv_close);
        assertEquals(R.drawable.ops_a_ic_tsh_loading, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ops_a_ic_tsh_loadfailed, shadowOf(exit.getDrawable()).getCreatedFromResId());
        // The six-digit colour gains full alpha: "#123456" becomes 0xFF123456.
        assertEquals(0xFF123456, ((ColorDrawable) panel.findViewById(R.id.rl_header).getBackground()).getColor());

        OperationsSDK.sharedInstance().primeMembership().closePanel();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void liveChatOpensFromTheApiAndFromThePageAndTurnsToTsh() {
        OperationsSDK.sharedInstance().liveChat().showPanel(host);
        LiveChatWebViewController chat = open(LiveChatWebViewController.class, started(host));
        assertEquals(server.baseUrl() + "/livechat/index?game_id=game-1&user_id=player-1&sso_token=" + TOKEN,
                shadowOf(web(chat)).getLastLoadedUrl());

        // A bridge call from the page moves between panels: to TSH from live chat here, to live
        // chat from TSH below.
        page(web(chat)).turnTo("TSH");
        assertEquals(TSHybridWebViewController.class.getName(), started(chat).getComponent().getClassName());

        TSHybridWebViewController tickets = open(TSHybridWebViewController.class, new Intent(host, TSHybridWebViewController.class));
        page(web(tickets)).turnTo("LiveChat");
        assertEquals(LiveChatWebViewController.class.getName(), started(tickets).getComponent().getClassName());
    }

    @Test
    public void inDialogModeTheTshPanelIsADialogThatLeavesEventHubWhenClosed() {
        // With this flag set, turning to TSH shows a BaseWebViewDialog rather than starting an
        // activity, and the panel appearance colour applies to its header.
        RunningTimeConfiguration.getInstance().isTSHDialogModel = true;
        OperationsSDK.sharedInstance().ticketService().setAppearanceValue(new PanelAppearance(0, 0, "#654321"));
        LiveChatWebViewController chat = open(LiveChatWebViewController.class, new Intent(host, LiveChatWebViewController.class));
        page(web(chat)).turnTo("TSH");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaseWebViewDialog);
        assertEquals(0xFF654321, ((ColorDrawable) dialog.findViewById(R.id.rl_header).getBackground()).getColor());
        WebView dialogWeb = ((BaseWebViewDialog) dialog).getWebView();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, dialogWeb.getSettings().getMixedContentMode());
        assertEquals(ticketsUrl("tickets", ""), shadowOf(dialogWeb).getLastLoadedUrl());

        // Posting returns true while the dialog is open, and the data is passed to confirmNewReply
        // as a quoted, escaped string.
        assertTrue(EventHub.Companion.postEvent("ACTION_TSH_NOTIFICATION", "{\"title\":\"reply\"}"));
        assertEquals("javascript:confirmNewReply(\"{\\\"title\\\":\\\"reply\\\"}\")", shadowOf(dialogWeb).getLastLoadedUrl());

        dialog.findViewById(R.id.iv_close).performClick();
        // After closing, the web view's last URL is about:blank even when another event is posted,
        // so the closed dialog no longer takes the push.
        assertFalse(dialog.isShowing());
        EventHub.Companion.postEvent("ACTION_TSH_NOTIFICATION", "{}");
        assertEquals("about:blank", shadowOf(dialogWeb).getLastLoadedUrl());
    }

    /**
     * A request claiming to be for the main frame, with a GET method and no headers, used to
     * report a page load error.
     */
    private static WebResourceRequest mainFrameRequest() {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("https://page.invalid/");
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    /**
     * Walks the TSH panel's own controls in one session; each step depends on the page state the
     * previous one left.
     */
    @Test
    public void thePanelControlsGoBackCloseGoHomeAndReload() {
        TSHybridWebViewController panel = open(TSHybridWebViewController.class, new Intent(host, TSHybridWebViewController.class));
        WebView webView = web(panel);
        assertEquals(UserAgentHelperKt.generate(panel), webView.getSettings().getUserAgentString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // A cookie set for the ticket page must show up through CookieHelper under the TSH session
        // name once a page finishes loading.
        CookieManager.getInstance().setCookie(ticketsUrl("tickets", ""), "sid=42");
        // Two history entries make the back icon visible, and back press is handed to the page's
        // own history script instead of the WebView.
        shadowOf(webView).pushEntryToHistory(ticketsUrl("tickets", ""));
        shadowOf(webView).pushEntryToHistory(ticketsUrl("list", ""));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ticketsUrl("list", ""));
        assertTrue(CookieHelperKt.getCookie(panel, CookieHelperKt.getTSH_SESSION(), "").contains("sid=42"));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iv_back_content).getVisibility());
        panel.onBackPressed();
        assertEquals("javascript:localHistory.goBack()", shadowOf(webView).getLastEvaluatedJavascript());

        // The bar shows below 100 and hides at 100.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        ProgressBar progress = panel.findViewById(R.id.pb_web_content_load_progress);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrameRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "unreachable";
            }
        });
        // The error view shows, and reload hides it and loads the ticket page again.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_load_error).getVisibility());
        panel.findViewById(R.id.bt_reload).performClick();
        assertEquals(View.GONE, panel.findViewById(R.id.rl_load_error).getVisibility());
        assertEquals(ticketsUrl("tickets", ""), shadowOf(webView).getLastLoadedUrl());

        // The page shows the home button; after navigating away, tapping it returns to the ticket
        // page and hides the button.
        page(webView).setHomePageHidden("false");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iv_homepage).getVisibility());
        webView.loadUrl("about:blank");
        panel.findViewById(R.id.iv_homepage).performClick();
        assertEquals(View.GONE, panel.findViewById(R.id.iv_homepage).getVisibility());
        assertEquals(ticketsUrl("tickets", ""), shadowOf(webView).getLastLoadedUrl());

        final List<String> preClosed = new ArrayList<>();
        // Registered before the close tap so the pre-close event's data is captured.
        EventHub.Companion.register("ACTION_MODULE_PRE_CLOSE", (name, data) -> preClosed.add(data));
        panel.findViewById(R.id.iv_close).performClick();
        // Closing runs onClose on the page, posts the pre-close event naming "TSH" and finishes
        // the panel.
        assertEquals("javascript:onClose()", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("TSH", preClosed.get(0));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void thePageSetsTheHeaderAndUsesTheBridgeCalls() {
        TSHybridWebViewController panel = open(TSHybridWebViewController.class, new Intent(host, TSHybridWebViewController.class));
        JavaScriptHandlerImpl page = page(web(panel));

        // Bridge calls set the header: title text, background colour with full alpha added, and
        // true for setNavBarCloseButton hides the close icon as INVISIBLE.
        page.setTitle("My tickets");
        assertEquals("My tickets", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        page.setNavBarBackGround("#224466");
        assertEquals(0xFF224466, ((ColorDrawable) panel.findViewById(R.id.rl_header).getBackground()).getColor());
        page.setNavBarCloseButton(true);
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.iv_close).getVisibility());

        // A visible keyboard's height is passed to the page as a string argument.
        panel.onKeyboardVisible(true, 300);
        assertEquals("javascript:Keyboard.displayHeight('300')", shadowOf(web(panel)).getLastEvaluatedJavascript());
        KeyboardUtils.openKeybord(new EditText(panel), panel);
        assertTrue(shadowOf((InputMethodManager) panel.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // Share starts an intent wrapping an ACTION_SEND whose text is the text and image URL
        // joined by a newline; the title and last argument are not asserted.
        page.share("Title", "Text", "https://img.invalid/a.png", "");
        Intent share = started(panel);
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Text\nhttps://img.invalid/a.png", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Mail is wrapped the same way, typed message/rfc822 with the address as first recipient.
        page.sendMail("Help", "cs@game.invalid", "Body", "");
        Intent mail = started(panel).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("cs@game.invalid", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A native web page opens in the wrapper's GPCWebviewDialog.
        page.openNativeWeb("https://page.invalid/help");
        Dialog nativeWeb = ShadowDialog.getLatestDialog();
        assertTrue(nativeWeb instanceof GPCWebviewDialog);
        assertTrue(nativeWeb.isShowing());

        page.closeView();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void theUnityWebDialogKeepsNavigationInsideAndClosesFromItsButton() {
        // The host is set as UnityPlayer.currentActivity before showing the dialog, and the test
        // waits because the dialog is not there right after showDialog returns.
        UnityPlayer.currentActivity = host;
        GPCWebviewDialog.showDialog("https://page.invalid/notice");
        Wait.until("the dialog", () -> ShadowDialog.getLatestDialog() instanceof GPCWebviewDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WebView is found as the first child of the close button's parent, the order
        // CommonWebViewLayout adds them in.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(com.garbelix.wrapper.sdk.R.id.bt_web_close).getParent()).getChildAt(0);
        assertEquals("https://page.invalid/notice", shadowOf(web).getLastLoadedUrl());

        // The client claims the navigation by returning true, yet the next URL is still loaded, so
        // the dialog's state loads it into the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://page.invalid/next"));
        assertEquals("https://page.invalid/next", shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(com.garbelix.wrapper.sdk.R.id.bt_web_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theCustomServiceButtonTurnsToWhereTheServerSends() {
        // The server is told to forward game-1 to LiveChat; the customer service call asks
        // /cs/goto/forward with the game id and token and opens whichever panel comes back, so the
        // test waits for the started activity.
        server.forwardTargets.put("game-1", "LiveChat");
        TSHybridWebViewController panel = open(TSHybridWebViewController.class, new Intent(host, TSHybridWebViewController.class));
        page(web(panel)).turnCustomService();
        Wait.until("the forward", () -> shadowOf(panel).peekNextStartedActivity() != null);
        assertEquals(LiveChatWebViewController.class.getName(), started(panel).getComponent().getClassName());
        assertEquals("game-1", server.last("/cs/goto/forward").query.get("game_id"));
        assertEquals(TOKEN, server.last("/cs/goto/forward").query.get("sso_token"));
        // The load progress bar is hidden once the forward is done.
        assertEquals(View.GONE, panel.findViewById(R.id.pb_web_content_load_progress).getVisibility());
    }

    @Test
    public void aTicketPushReachesTheOpenPage() {
        // With a TSH panel open as an activity, a ticket push reaches its page the same way as in
        // dialog mode.
        TSHybridWebViewController panel = open(TSHybridWebViewController.class, new Intent(host, TSHybridWebViewController.class));
        assertTrue(EventHub.Companion.postEvent("ACTION_TSH_NOTIFICATION", "{\"question_id\":\"9\"}"));
        assertEquals("javascript:confirmNewReply(\"{\\\"question_id\\\":\\\"9\\\"}\")", shadowOf(web(panel)).getLastLoadedUrl());
    }
}
