/*
 * Wraps an announcement JSON object and reads dot-separated paths from it through getCustomized,
 * which returns null instead of throwing when a lookup fails. The onLogin, mandatoryUpdate and
 * update fields are plain values that callers set and read, and the constructor does not fill them
 * from the JSON.
 */
package com.garbelix.operations.migrate.bean;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;

import org.json.JSONObject;

public class GameAnnouncements{
    private static final String TAG = "GameAnnouncements";
    public JSONObject messageJsonObject;
    private String onLogin;
    private String mandatoryUpdate;
    private String update;

    public GameAnnouncements(JSONObject messageJson){
        this.messageJsonObject = messageJson;
    }

    /**
     * Walks the path one key at a time: for a.b.c it descends into a, then b, and returns the
     * string under c. A missing or null key logs a warning and returns null. An intermediate value
     * that is not an object, or a null messageJsonObject, throws inside the try and also yields
     * null.
     */
    public String getCustomized(String path){
        try{
            if (!TextUtils.isEmpty(path)){
                String[] pathArray = path.split("\\.");
                if (pathArray.length > 0){
                    JSONObject temp = messageJsonObject;
                    for(int i=0;i<pathArray.length;i++) {
                        String key = pathArray[i];
                        if (temp.isNull(key)){
                            Log.w(TAG, "unknow part:" + key + ", please check Customized rule:" + path);
                            return null;
                        }else if (i >= (pathArray.length - 1)){
                            // last part, read message
                            return temp.getString(key);
                        }
                        // read json
                        temp = temp.getJSONObject(key);
                    }
                }else{
                    // Reached only when splitting produces no parts, as for a path made only of
                    // dots, so the whole path is tried as a single key.
                    if (!messageJsonObject.isNull(path)){
                        return messageJsonObject.getString(path);
                    }
                }
            }
        }catch (Exception e){
            Log.w(TAG, "", e);
        }
        return null;
    }

    public String getMandatoryUpdate() {
        return mandatoryUpdate;
    }

    public String getOnLogin() {
        return onLogin;
    }

    public String getUpdate() {
        return update;
    }

    public void setMandatoryUpdate(String mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

    public void setOnLogin(String onLogin) {
        this.onLogin = onLogin;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
