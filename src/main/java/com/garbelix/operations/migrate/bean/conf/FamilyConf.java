/*
 * Parses a configuration JSON string in the constructor into a Family part and an Apis part, which
 * the getters expose. The input is used only if its meta object under "_" declares version "1". On
 * a wrong version, or on empty or malformed input, both parts stay null. Callers use
 * isFamilyConfDataError to find out whether either part is missing before they use them.
 */
package com.garbelix.operations.migrate.bean.conf;

import android.text.TextUtils;

import com.garbelix.operations.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyConf {
    private static final String TAG = "FamilyConf";
    /**
     * 当前APP处理版本为VERSION，与配置版本不一致就丢弃
     */
    private static final String VERSION = "1";

    private Family family;
    private Apis apis;

    public FamilyConf(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            LogUtils.d(TAG,"create FamilyConf ,json is : "+jsonStr);
            JSONObject json;
            try {
                json = new JSONObject(jsonStr);
                // Returning here leaves family and apis null, and isFamilyConfDataError then
                // reports the configuration as broken.
                if(!verifyVersion(json)){
                    return ;
                }
                if (!json.isNull("family")) {
                    // createFamily returns null when its required fields are missing, so family
                    // can still be null after this line.
                    this.family = Family.createFamily(json.getJSONObject("family"));
                }
                if (!json.isNull("system")) {
                    this.apis = Apis.createApis(json.getJSONObject("system"));
                }
            } catch (JSONException e) {
                LogUtils.e(TAG,"JSONException",e);
            }
        } else {
            LogUtils.e(TAG,"json is null.");
        }
    }

    /**
     * verify conf version,just support version 1
     */
    private boolean verifyVersion(JSONObject json) {
        // A missing "_" object, a missing version, a different version or a type error all return
        // false.
        try {
            if (json.isNull("_")) {
                return false;
            }
            JSONObject metaJson = json.getJSONObject("_");
            if (metaJson.isNull("version")) {
                return false;
            }
            String version = metaJson.getString("version");
            LogUtils.d(TAG,"VERSION"+VERSION+" ;parse version: "+ version);
            if (VERSION.equals(version)) {
                return true;
            } else {
                LogUtils.e(TAG,"verifyVersion error;parse version:"+version);
                return false;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG,"verifyVersion JSONException",e);
            return false;
        }
    }

    public Apis getApis() {
        return apis;
    }

    public Family getFamily() {
        return family;
    }

    /**
     * @return true if family or apis is missing,false otherwise
     */
    public boolean isFamilyConfDataError() {
        // Returns true as soon as either part is null. It does not look at the fields inside
        // either part.
        boolean ret = false;
        if (getFamily() == null){
            ret = true;
        }else if (getApis() == null){
            ret = true;
        }
        return ret;
    }

    public void setApis(Apis apis) {
        this.apis = apis;
    }

    public void setFamily(Family family) {
        this.family = family;
    }
}
