/*
 * Turns a profiling JSON string into a FlowLog and a RemoteApi, both read from its "profiling"
 * object. Every failure path falls back to default instances, so after parseFromJson both getters
 * return non-null parts, open by default.
 */
package com.garbelix.operations.migrate.utils.modules.log.bean;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Profiling {
    public static final String TAG = "Profiling";

    public static final int OPEN = 0;
    /**
     * Equals the "off" value at which FlowLog.isOpen and RemoteApi.isOpen return false.
     */
    public static final int CLOSE = 1;

    private FlowLog flowLog;
    private RemoteApi remoteApi;

    public static Profiling parseFromJson(String profiling) {
        Profiling profilingEntity = new Profiling();
        // Built up front so an empty string, malformed JSON, or a missing or non-object
        // "profiling" key still yields defaults. These are open, and the remote filter covers 4xx
        // and 5xx.
        FlowLog flowLog = new FlowLog();
        RemoteApi remoteApi = new RemoteApi();

        if (!TextUtils.isEmpty(profiling)) {
            try {
                // Throws JSONException on malformed text. The catch below then keeps the defaults
                // created above.
                JSONObject jsonObject = new JSONObject(profiling);
                if (!jsonObject.isNull("profiling")) {
                    JSONObject meta = jsonObject.getJSONObject("profiling");
                    flowLog = FlowLog.parseFromJson(meta);
                    remoteApi = RemoteApi.parseFromJson(meta);
                }
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        } else {
            Log.w(TAG, "meata data is null.");
        }
        profilingEntity.setFlowLog(flowLog);
        profilingEntity.setRemoteApi(remoteApi);
        return profilingEntity;
    }

    public FlowLog getFlowLog() {
        return flowLog;
    }

    public RemoteApi getRemoteApi() {
        return remoteApi;
    }

    public void setFlowLog(FlowLog flowLog) {
        this.flowLog = flowLog;
    }

    public void setRemoteApi(RemoteApi remoteApi) {
        this.remoteApi = remoteApi;
    }
}
