package com.garbelix.operations.migrate.service.request.api;

import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.utils.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * Gateway headers: game id and token from the config, server time (ms) and guest device id from
 * the proxy, and x-gpc-sign = MD5(game id + timestamp + path + secret key). Without a config only
 * the time and device id are sent.
 */
public class APIGatewayDefaultHeadersBuilder implements HTTPHeadersBuilder {

    private final APIGatewayConfigProxy config;
    private final CompatProxy proxy;

    public APIGatewayDefaultHeadersBuilder(APIGatewayConfigProxy config, CompatProxy proxy) {
        this.config = config;
        this.proxy = proxy;
    }

    @Override
    public Map<String, String> build(HTTPRequest request) {
        Map<String, String> headers = new HashMap<>();
        // Read once, so the header and the signature carry the same timestamp string.
        String timestamp = String.valueOf(proxy.getServerTime());
        headers.put("x-gpc-timestamp", timestamp);
        String udid = proxy.getGuestDeviceId();
        if (udid != null) {
            headers.put("x-gpc-udid", udid);
        }
        // A config with a null game id counts as no config: no id, token or sign headers are sent.
        if (config != null && config.getGameId() != null) {
            // A request with no URL is signed with an empty path.
            String path = request.getUrl() == null ? "" : request.getUrl().getPath();
            headers.put("x-gpc-game-id", config.getGameId());
            // String.valueOf sends a null token as the text "null" instead of leaving the header
            // out.
            headers.put("x-gpc-token", String.valueOf(config.getToken()));
            // e.g. game id "g1", timestamp "1000", path "/a" and key "k" sign the string
            // "g11000/ak".
            headers.put("x-gpc-sign", new MD5().getMD5ofStr(config.getGameId() + timestamp + path + config.getSecretKey()));
        }
        return headers;
    }

    public interface CompatProxy {
        long getServerTime();

        String getGuestDeviceId();
    }
}
