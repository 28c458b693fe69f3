/*
 * Stand-in for the operator's backend (API gateway, UMS, customer service and cloud storage),
 * which cannot be had here. It listens on 127.0.0.1 on a free port and answers each endpoint the
 * SDK calls in the reply envelope the SDK parses, {"error": {"code", "message"}, "data": ...},
 * computing every answer from the request: tokens derive from what was sent, uploaded bytes are
 * kept and served back by key. The SDK finds it only through the family conf of familyConf().
 */
package standin.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request as it arrived. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Form fields of a url-encoded body, with the query's. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(bodyText()));
            }
            return params;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> multipartUploads = new ConcurrentHashMap<>();
    /** Prime Membership profiles by web SSO token. */
    public final Map<String, JSONObject> primeProfiles = new ConcurrentHashMap<>();
    /** When set, storage requests wait for it to open. */
    public volatile java.util.concurrent.CountDownLatch storageGate;
    /** Where the customer-service button leads, by game id; "TSH" when not set. */
    public final Map<String, String> forwardTargets = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server setting that points every backend of the SDK here. */
    public String familyConf() {
        try {
            JSONObject conf = new JSONObject();
            conf.put("_", new JSONObject().put("version", "1"));
            conf.put("family", new JSONObject().put("id_alias", "standin")
                    .put("domain", new JSONObject().put("web", baseUrl()).put("general", baseUrl())));
            conf.put("system", new JSONObject()
                    .put("apigateway", new JSONArray().put(baseUrl()))
                    .put("ums", new JSONArray().put(baseUrl())));
            return conf.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request to the path, or null. */
    public Request last(String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    public byte[] file(String key) {
        return files.get(key);
    }

    /** Keeps bytes to serve at /files/{key}. */
    public String putFile(String name, byte[] bytes, String contentType) {
        String key = md5(bytes) + "/" + name;
        files.put(key, bytes);
        fileTypes.put(key, contentType);
        return key;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                parseQuery(exchange.getRequestURI().getRawQuery()), headers, readAll(exchange.getRequestBody()));
        requests.add(request);
        if (request.path.equals("/broken")) {
            // Starts a chunked image body and drops the connection half way through.
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped on purpose");
        }
        try {
            route(exchange, request);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange, Request r) throws Exception {
        String path = r.path;
        if (path.startsWith("/files/")) {
            serveFile(exchange, r, path.substring("/files/".length()));
        } else if (path.startsWith("/status/")) {
            int code = Integer.parseInt(path.substring("/status/".length()));
            send(exchange, code, "text/plain", ("status " + code + " for " + r.method).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/plain")) {
            send(exchange, 200, null, "no content type".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/cgi/")) {
            // The CGI reply: its JSON, {"result": {"0": <the parameters>}}, then the JSON's MD5.
            String json = new JSONObject().put("result", new JSONObject().put("0", new JSONObject(r.params()))).toString();
            send(exchange, 200, "text/plain", (json + md5(json)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/echo")) {
            echo(exchange, r);
        } else if (path.equals("/ums/member/sso_token") || path.equals("/client/web_sso_token")) {
            ssoToken(exchange, r);
        } else if (path.equals("/cs/goto/forward")) {
            gotoForward(exchange, r);
        } else if (path.equals("/ums/prime/client/user/index")) {
            primeIndex(exchange, r);
        } else if (path.equals("/cs/ticket/upload-token") || path.equals("/cs/livechat/upload_token")
                || path.equals("/social/community/upload_token")) {
            uploadToken(exchange, r);
        } else if (path.startsWith("/storage/")) {
            storage(exchange, r, path.substring("/storage".length()));
        } else {
            send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request itself, as JSON: method, path, query, headers and body text. */
    private void echo(HttpExchange exchange, Request r) throws Exception {
        JSONObject json = new JSONObject();
        json.put("method", r.method);
        json.put("path", r.path);
        json.put("query", new JSONObject(r.query));
        json.put("headers", new JSONObject(r.headers));
        json.put("body", r.bodyText());
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, Request r, String key) throws IOException {
        byte[] bytes = files.get(key);
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String etag = "\"" + md5(bytes) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(r.header("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, fileTypes.get(key), bytes);
    }

    private void ssoToken(HttpExchange exchange, Request r) throws Exception {
        String accessToken = r.params().get("access_token");
        if (accessToken == null || accessToken.isEmpty()) {
            reply(exchange, 10001, "access_token is required", null);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        reply(exchange, 0, "", new JSONObject().put("web_sso_token", "sso-" + md5(accessToken))
                .put("created_at", now).put("expires_at", now + 3600));
    }

    private void gotoForward(HttpExchange exchange, Request r) throws Exception {
        String gameId = r.query.get("game_id");
        if (r.query.get("sso_token") == null || r.query.get("sso_token").isEmpty()) {
            reply(exchange, 10002, "sso_token is required", null);
            return;
        }
        String target = gameId == null ? null : forwardTargets.get(gameId);
        reply(exchange, 0, "", new JSONObject().put("type", target == null ? "TSH" : target).put("mode", 0));
    }

    private void primeIndex(HttpExchange exchange, Request r) throws Exception {
        String token = r.query.containsKey("sso_token") ? r.query.get("sso_token") : r.header("sso_token");
        JSONObject profile = token == null ? null : primeProfiles.get(token);
        if (profile == null) {
            reply(exchange, 10003, "unknown sso_token", null);
            return;
        }
        reply(exchange, 0, "", profile);
    }

    private void uploadToken(HttpExchange exchange, Request r) throws Exception {
        String ssoToken = r.query.get("sso_token");
        if (ssoToken == null || ssoToken.isEmpty()) {
            reply(exchange, 10002, "sso_token is required", null);
            return;
        }
        reply(exchange, 0, "", new JSONObject().put("token", "up-" + md5(r.path + ssoToken))
                .put("host", baseUrl()).put("expires_at", System.currentTimeMillis() / 1000 + 600));
    }

    private void storage(HttpExchange exchange, Request r, String op) throws Exception {
        if (storageGate != null) {
            storageGate.await();
        }
        if (op.equals("/upload")) {
            Map<String, Part> parts = parseMultipart(r);
            if (!parts.containsKey("token") || !parts.containsKey("file")) {
                reply(exchange, 20001, "token and file are required", null);
                return;
            }
            String name = parts.containsKey("filename") ? parts.get("filename").text() : "file";
            String key = putFile(name, parts.get("file").bytes, "application/octet-stream");
            reply(exchange, 0, "", new JSONObject().put("key", key).put("url", baseUrl() + "/files/" + key)
                    .put("size", parts.get("file").bytes.length).put("status", "pass"));
        } else if (op.equals("/multipart/create")) {
            JSONObject json = new JSONObject(r.bodyText());
            String uploadId = md5(json.getString("token") + json.getString("filename") + System.nanoTime());
            multipartUploads.put(uploadId, new TreeMap<Integer, byte[]>());
            reply(exchange, 0, "", new JSONObject().put("upload_id", uploadId));
        } else if (op.equals("/multipart/upload")) {
            Map<String, Part> parts = parseMultipart(r);
            Map<Integer, byte[]> upload = multipartUploads.get(parts.get("upload_id").text());
            if (upload == null) {
                reply(exchange, 20002, "unknown upload_id", null);
                return;
            }
            int number = Integer.parseInt(parts.get("part_number").text());
            byte[] bytes = parts.get("file").bytes;
            upload.put(number, bytes);
            reply(exchange, 0, "", new JSONObject().put("etag", md5(bytes)).put("part_number", number));
        } else if (op.equals("/multipart/complete")) {
            JSONObject json = new JSONObject(r.bodyText());
            Map<Integer, byte[]> upload = multipartUploads.remove(json.getString("upload_id"));
            if (upload == null) {
                reply(exchange, 20002, "unknown upload_id", null);
                return;
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            JSONArray listed = json.getJSONArray("parts");
            for (int i = 0; i < listed.length(); i++) {
                JSONObject part = listed.getJSONObject(i);
                byte[] bytes = upload.get(part.getInt("part_number"));
                if (bytes == null || !md5(bytes).equals(part.getString("etag"))) {
                    reply(exchange, 20003, "part " + part.getInt("part_number") + " does not match", null);
                    return;
                }
                whole.write(bytes);
            }
            String key = putFile("multipart", whole.toByteArray(), "application/octet-stream");
            reply(exchange, 0, "", new JSONObject().put("key", key).put("url", baseUrl() + "/files/" + key)
                    .put("size", whole.size()).put("status", "pass"));
        } else if (op.equals("/multipart/abort")) {
            JSONObject json = new JSONObject(r.bodyText());
            multipartUploads.remove(json.getString("upload_id"));
            reply(exchange, 0, "", new JSONObject());
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void reply(HttpExchange exchange, int code, String message, Object data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("error", new JSONObject().put("code", code).put("message", message));
        json.put("data", data == null ? JSONObject.NULL : data);
        send(exchange, 200, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (contentType != null) {
            headers.set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    /** One field of a multipart body. */
    public static class Part {
        public final byte[] bytes;

        Part(byte[] bytes) {
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The fields of a multipart/form-data body by name. */
    public static Map<String, Part> parseMultipart(Request r) {
        String type = r.header("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(r.body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String partHeaders = new String(r.body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(r.body, delimiter, headerEnd + 4);
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(r.body, headerEnd + 4, content, 0, content.length);
            int nameAt = partHeaders.indexOf("name=\"") + 6;
            parts.put(partHeaders.substring(nameAt, partHeaders.indexOf('"', nameAt)), new Part(content));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            } catch (Exception ignore) {
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
