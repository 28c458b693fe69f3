/*
 * Reads the "flow_log" object from an already parsed JSON config into an on/off switch and a list
 * of strings, and reports through isOpen whether flow logging is enabled.
 */
package com.garbelix.operations.migrate.utils.modules.log.bean;

import com.garbelix.operations.migrate.utils.JsonParserUtils;
import com.garbelix.operations.migrate.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowLog {
    public static final String TAG = "FlowLog";

    /**
     * Defaults to 0, so a config without "off" leaves isOpen true. Only the exact value 1 closes
     * it.
     */
    private int off = 0;
    /**
     * Stays null unless the config has a non-null "vips" entry.
     */
    private List<String> vips;

    /**
     * Never returns null. A JSONException, for example "flow_log" not being an object, is logged,
     * and the object is returned with whatever was set before the failure.
     */
    public static FlowLog parseFromJson(JSONObject jsonObject) {
        FlowLog flowLog = new FlowLog();

        try {
            if (!jsonObject.isNull("flow_log")) {
                JSONObject meta = jsonObject.getJSONObject("flow_log");
                if (!meta.isNull("off")) {
                    flowLog.setOff(meta.getInt("off"));
                }
                if (!meta.isNull("vips")) {
                    flowLog.setVips(JsonParserUtils.getStringListFromJson(meta, "vips"));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return flowLog;
    }


    public int getOff() {
        return off;
    }

    public List<String> getVips() {
        return vips;
    }

    public boolean isOpen() {
        return this.off != 1;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public void setVips(List<String> vips) {
        this.vips = vips;
    }
}
