/*
 * Holds the remote-API reporting settings read from a "remote_api" JSON object: an on/off switch
 * and a bit mask choosing which HTTP status classes are reported. isValidResponseCode maps a
 * status code to its class bit and tests it against the mask.
 */
package com.garbelix.operations.migrate.utils.modules.log.bean;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApi {
    public static final String TAG = "RemoteApi";

    /**
     * One bit per status class: 1xx is 1, 2xx is 2, 3xx is 4, 4xx is 8 and 5xx is 16.
     */
    private static final int CODE_100 = 1;
    private static final int CODE_200 = 2;
    private static final int CODE_300 = 4;
    private static final int CODE_400 = 8;
    private static final int CODE_500 = 16;

    private int off = 0;
    /**
     * 8 + 16 = 24, so by default only 4xx and 5xx codes are reported.
     */
    private int filter = CODE_400 + CODE_500;

    public static RemoteApi parseFromJson(JSONObject jsonObject) {
        RemoteApi remoteApi = new RemoteApi();

        try {
            if (!jsonObject.isNull("remote_api")) {
                JSONObject meta = jsonObject.getJSONObject("remote_api");
                if (!meta.isNull("off")) {
                    remoteApi.setOff(meta.getInt("off"));
                }
                if (!meta.isNull("filter")) {
                    // Replaces the mask outright rather than adding to the default. A filter of 0
                    // reports no code in 100–599.
                    remoteApi.setFilter(meta.getInt("filter"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return remoteApi;
    }

    public int getFilter() {
        return filter;
    }

    public int getOff() {
        return off;
    }

    /**
     * Any value other than 1, such as 2 or -1, counts as open.
     */
    public boolean isOpen() {
        return this.off != 1;
    }

    /**
     * 根据比特位判断是否需要上报错误码信息
     */
    public boolean isValidResponseCode(int code) {
        // Example with filter 24: 404 gives 24 & 8 = 8, so true, and 302 gives 24 & 4 = 0, so
        // false. A plain 200 is false whatever the mask.
        if (100 <= code && code < 200) {
            return (this.filter & CODE_100) != 0;
        }

        if (200 <= code && code < 300) {
            // 过滤掉200
            if (code == 200) {
                return false;
            }
            return (this.filter & CODE_200) != 0;
        }

        if (300 <= code && code < 400) {
            return (this.filter & CODE_300) != 0;
        }

        if (400 <= code && code < 500) {
            return (this.filter & CODE_400) != 0;
        }

        if (500 <= code && code < 600) {
            return (this.filter & CODE_500) != 0;
        }

        // Codes outside 100–599, such as 0 or -1, are always reported.
        return true;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setOff(int off) {
        this.off = off;
    }
}
