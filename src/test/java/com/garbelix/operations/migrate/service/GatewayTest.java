/*
 * Checks how the SDK's request layers reach the network: the sync and async gateways, web and UMS
 * SSO tokens, ServiceCall, the CGI service and the simple client. setUp lists an unreachable local
 * address before the StandInServer in both the apigateway and ums prefix lists, so gateway and UMS
 * requests must fall back to the second prefix. Tests read what the server recorded and recompute
 * signatures with MD5 and the game secret.
 */
package com.garbelix.operations.migrate.service;

import android.os.Looper;

import com.garbelix.operations.example.StartExample;
import com.garbelix.operations.migrate.ConfigurationManager;
import com.garbelix.operations.migrate.account.Session;
import com.garbelix.operations.migrate.account.SessionManager;
import com.garbelix.operations.migrate.account.service.SessionServiceImpl;
import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestConfig;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.operations.migrate.service.request.cgi.CGIService;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.service.request.cgi.builder.ServiceRequestUMSBuilder;
import com.garbelix.operations.migrate.service.request.client.ServiceClientResponseListener;
import com.garbelix.operations.migrate.service.request.client.SimpleServiceClient;
import com.garbelix.operations.migrate.service.request.prefixe.ServiceCall;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import standin.backend.StandInServer;
import testsupport.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.ExampleApplication.class)
public class GatewayTest {

    private static final String SECRET = "secret-of-game-1";
    private StandInServer server;
    private String unreachable;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Binding port 0 on loopback yields a free port, and try-with-resources closes the socket
        // at once, so the URL names a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            unreachable = "http://127.0.0.1:" + socket.getLocalPort();
        }
        JSONObject conf = new JSONObject(server.familyConf());
        conf.getJSONObject("system").put("apigateway", new JSONArray().put(unreachable).put(server.baseUrl()))
                .put("ums", new JSONArray().put(unreachable).put(server.baseUrl()));
        StartExample.start(conf.toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The first prefix of a freshly built APIGATEWAY builder, which after a fallback shows the
     * prefix the SDK kept.
     */
    private String firstGatewayPrefix() {
        return ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(ConfigurationManager.sharedInstance().configuration(), RuleType.APIGATEWAY, "")
                .getPrefixes().get(0).getPrefix();
    }

    /** Records a response and the thread it came on. */
    private static class Answer implements HTTPServiceCallback {
        /**
         * Written on the callback's thread and read by the test, hence volatile; onMain is set
         * only when a response arrives.
         */
        volatile HTTPResponse response;
        volatile HTTPException error;
        volatile boolean onMain;

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException exception) {
            error = exception;
        }
    }

    @Test
    public void theSyncGatewayFallsBackToTheNextPrefixSignsAndRemembersTheOneThatAnswered() throws Exception {
        Answer answer = new Answer();
        // No wait follows, so the sync service must call back before get returns.
        ModulesManager.serviceFactory().getSyncHTTPService().get("/echo", map("a", "1"), null, answer);

        assertEquals(200, answer.response.getCode());
        StandInServer.Request request = server.last("/echo");
        assertEquals("game-1", request.header("x-gpc-game-id"));
        String timestamp = request.header("x-gpc-timestamp");
        // The sign is the MD5 of game id, timestamp header, path and secret joined, for example
        // game-1 + timestamp + /echo + secret-of-game-1.
        assertEquals(new MD5().getMD5ofStr("game-1" + timestamp + "/echo" + SECRET), request.header("x-gpc-sign"));
        assertEquals(ModulesManager.dataCenterModule().getGuestDeviceId(), request.header("x-gpc-udid"));
        // The unreachable prefix was listed first; after the fallback the server's prefix leads.
        assertEquals(server.baseUrl(), firstGatewayPrefix());
    }

    @Test
    public void theAsyncGatewayAnswersOnTheCallersLooper() {
        Answer answer = new Answer();
        ModulesManager.serviceFactory().getHTTPService().get("/echo", map(), null, answer);
        // The async get returns at once, so the test polls; onMain shows that the callback ran on
        // the main looper, which is the test thread's looper under Robolectric.
        Wait.until("the gateway answer", () -> answer.response != null);
        assertTrue(answer.onMain);
        assertEquals(server.baseUrl(), firstGatewayPrefix());
    }

    /** The arguments of one web SSO token answer. */
    private static class Token implements Session.RequestSSOTokenForWebListener {
        /**
         * error and token are plain fields written before the volatile done, so a poller that sees
         * done true also sees both.
         */
        volatile boolean done;
        GPCException error;
        String token;

        @Override
        public void onComplete(GPCException e, String ssoToken) {
            error = e;
            token = ssoToken;
            done = true;
        }
    }

    private Token webToken(Session session) {
        Token token = new Token();
        // The first argument is passed as the literal ignored.
        session.requestSSOTokenForWeb("ignored", token);
        Wait.until("the web SSO token", () -> token.done);
        return token;
    }

    @Test
    public void theWebSsoTokenIsRequestedOnceThenServedFromTheCache() {
        Session session = SessionManager.sharedInstance().quickCreate("guest", "user-1", "access-1", false, "", null, null);

        Token first = webToken(session);
        assertFalse(first.error.isOccurred());
        // The token is sso- plus the MD5 of the access key, which went out as the access_token
        // query parameter.
        assertEquals("sso-" + StandInServer.md5("access-1"), first.token);
        assertEquals("access-1", server.last("/ums/member/sso_token").query.get("access_token"));
        // The request count taken here must not grow on the second call, showing that the cached
        // token needed no request.
        int requests = server.requests().size();

        Token cached = webToken(session);
        assertEquals(first.token, cached.token);
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void aFailedWebSsoTokenFallsBackToAStaleTokenElseReports115004() {
        // An expiresAt of 1 makes this token stale; with an empty access key the request fails and
        // the stale token comes back with no error.
        SSOToken stale = new SSOToken("");
        stale.setSsoToken("stale-token");
        stale.setExpiresAt(1);
        Session session = SessionManager.sharedInstance().quickCreate("guest", "user-1", "", false, "", null, null, stale);
        Token fallback = webToken(session);
        assertFalse(fallback.error.isOccurred());
        assertEquals("stale-token", fallback.token);

        // With no cached token, the same failure reports 115004-10001 and a null token.
        Session empty = SessionManager.sharedInstance().quickCreate("guest", "user-1", "", false, "", null, null);
        Token failed = webToken(empty);
        assertEquals("115004-10001", failed.error.getReadableUniqueCode());
        assertNull(failed.token);
    }

    @Test
    public void theUmsTokenIsSignedAndTriedOnEachPrefix() throws Exception {
        final Object[] result = new Object[2];
        new SessionServiceImpl().requestSSOToken("access-2", (e, token) -> {
            result[0] = e;
            result[1] = token;
        });
        Wait.until("the UMS token", () -> result[0] != null);

        assertFalse(((GPCException) result[0]).isOccurred());
        assertEquals("sso-" + StandInServer.md5("access-2"), ((SSOToken) result[1]).getSsoToken());
        StandInServer.Request request = server.last("/client/web_sso_token");
        // The UMS token request is a POST to /client/web_sso_token, signed in ASCII key order,
        // with x-gpc-ver 2.4.
        assertEquals("POST", request.method);
        assertEquals(asciiOrderSign(request, map("access_token", "access-2")), request.header("x-gpc-sign"));
        assertEquals("2.4", request.header("x-gpc-ver"));
    }

    /** The signature of the request's signed headers, its resource and the parameters, in ASCII order of their keys. */
    private static String asciiOrderSign(StandInServer.Request request, Map<String, String> parameters) {
        // TreeMap sorts keys by char code and puts a key before any longer key it prefixes, so the
        // UMS call's data reads
        // Resource=web_sso_token&access_token=access-2&x-gpc-game-id=…&x-gpc-nonce=…&x-gpc-udid=…,
        // with uppercase R coming before the lowercase keys.
        Map<String, String> signed = new TreeMap<>(parameters);
        for (String name : new String[]{"x-gpc-nonce", "x-gpc-game-id", "x-gpc-udid"}) {
            signed.put(name, request.header(name));
        }
        signed.put("Resource", "web_sso_token");
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            // Only the first pair gets no leading &; the secret is appended to the joined string
            // before hashing.
            data.append(data.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return new MD5().getMD5ofStr(data + SECRET);
    }

    @Test
    public void aServiceCallKeepsThePutMethodAndSignsAKeyAfterItsPrefix() {
        // The hash map of the signed keys yields "user_id" before "user".
        HashMap<String, String> parameters = map("access_token", "access-3", "user", "u", "user_id", "7");
        final GPCException[] done = new GPCException[1];
        // The PUT set on the builder must reach the server unchanged; heads is null, yet the
        // expected sign still covers the nonce, game id and udid headers.
        new ServiceCall().call(new ServiceRequestUMSBuilder("/client/web_sso_token").heads(null).parameters(parameters)
                .method(ServiceRequest.RequestMethod.PUT).requestFinishListener((e, body) -> done[0] = e).build());
        Wait.until("the PUT answer", () -> done[0] != null);

        assertFalse(done[0].isOccurred());
        StandInServer.Request request = server.last("/client/web_sso_token");
        assertEquals("PUT", request.method);
        assertEquals(asciiOrderSign(request, parameters), request.header("x-gpc-sign"));
    }

    @Test
    public void theSyncGatewaysPostKeepsTheCallersTimeout() {
        // The gate is released in finally, so whatever the server holds on it is freed even if
        // post throws.
        server.storageGate = new CountDownLatch(1);
        HTTPRequestConfig config = new HTTPRequestConfig();
        // The caller's 500 ms read timeout must end the post with a connection error within the 10
        // second bound checked below.
        config.setReadTimeOut(500);
        Answer answer = new Answer();
        long start = System.currentTimeMillis();
        try {
            ModulesManager.serviceFactory().getSyncHTTPService().post("/storage/upload", map(), map("a", "1"), null, config, answer);
        } finally {
            server.storageGate.countDown();
        }
        assertTrue(answer.error != null && System.currentTimeMillis() - start < 10000);
    }

    private static Object[] cgi(java.util.function.Consumer<com.garbelix.operations.migrate.service.request.cgi.CGIRequestListener> call) {
        // Returns the error, parsed data and raw reply at indexes 0, 1 and 2; the error is stored
        // last because the poll waits on it, and any reported error fails the test.
        final Object[] answer = new Object[3];
        call.accept((e, data, raw) -> {
            answer[1] = data;
            answer[2] = raw;
            answer[0] = e;
        });
        Wait.until("the CGI answer", () -> answer[0] != null);
        assertFalse(((GPCException) answer[0]).isOccurred());
        return answer;
    }

    @Test
    public void cgiRepliesLoseTheirTrailerAndUnwrapResult() throws Exception {
        CGIService cgi = new CGIService();
        String url = server.baseUrl() + "/cgi/";

        Object[] whole = cgi(l -> cgi.get(url + "whole", map("id", "3"), l));
        // The whole reply keeps its result wrapper, and the raw text is 32 characters longer than
        // the parsed JSON's text, because the trailer is removed before parsing.
        assertEquals("3", ((JSONObject) whole[1]).getJSONObject("result").getJSONObject("0").getString("id"));
        assertEquals(((JSONObject) whole[1]).toString().length() + 32, ((String) whole[2]).length());

        // The unflat call unwraps result, so id sits at top level.
        Object[] unflat = cgi(l -> cgi.getWithUnflatStruct(url + "unflat", map("id", "4"), 15000, 15000, null, l));
        assertEquals("4", ((JSONObject) unflat[1]).getString("id"));

        // The flat call unwraps result but keeps the 0 key.
        Object[] flat = cgi(l -> cgi.postWithFlatStruct(url + "flat", map("id", "5"), 15000, 15000, null, l));
        assertEquals("5", ((JSONObject) flat[1]).getJSONObject("0").getString("id"));
    }

    @Test
    public void theSimpleClientSplitsSuccessBusinessErrorsAndFailures() {
        // The client is bound to the server's base URL alone.
        SimpleServiceClient client = new SimpleServiceClient(com.garbelix.operations.migrate.service.request.api.GenericSingleLinkImpl.create(server.baseUrl(), null));
        final List<String> outcomes = new ArrayList<>();
        ServiceClientResponseListener listener = new ServiceClientResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                outcomes.add("success " + response.optJSONObject("data").optString("web_sso_token"));
            }

            @Override
            public void onBusinessError(int code, JSONObject response) {
                outcomes.add("business " + code);
            }

            @Override
            public void onFail(int code) {
                outcomes.add("fail " + code);
            }
        };
        // Each call waits for its outcome before the next one is made, so list indexes 0 to 3
        // match the four calls in order.
        client.post("/ums/member/sso_token", map("access_token", "a"), null, listener);
        Wait.until("success", () -> outcomes.size() == 1);
        client.get("/cs/goto/forward", map("game_id", "g"), null, listener);
        Wait.until("business error", () -> outcomes.size() == 2);
        client.get("/status/500", map(), null, listener);
        Wait.until("HTTP failure", () -> outcomes.size() == 3);
        client.get("/plain", map(), null, listener);
        Wait.until("parse failure", () -> outcomes.size() == 4);

        // A reply with data is a success; the forward reply is a business error with code 10002;
        // HTTP 500 reaches onFail with the status; and the /plain reply, which fails to parse,
        // reaches onFail with 5001.
        assertEquals("success sso-" + StandInServer.md5("a"), outcomes.get(0));
        assertEquals("business 10002", outcomes.get(1));
        assertEquals("fail 500", outcomes.get(2));
        assertEquals("fail 5001", outcomes.get(3));
    }
}
