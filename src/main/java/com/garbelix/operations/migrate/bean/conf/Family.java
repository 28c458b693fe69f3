/*
 * Builds the family part of a configuration from JSON: an id alias, plus a web domain and an
 * optional general domain read from a nested domain object.
 */
package com.garbelix.operations.migrate.bean.conf;

import com.garbelix.operations.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Family {
    private static final String TAG = "Family";
    private String idAlias;
    private String webDomain;
    private String generalDomain;

    /**
     * Returns null when id_alias or domain is missing or null, or when a value has the wrong type.
     * A missing web domain is only logged, so the result can carry a null web domain. The general
     * domain is optional and stays null when it is absent.
     */
    public static Family createFamily(JSONObject json){
        Family family = new Family();
        try {
            if (!json.isNull("id_alias")) {
                family.setIdAlias(json.getString("id_alias"));
            } else {
                LogUtils.e(TAG, "prefixes is null");
                return null;
            }
            if (!json.isNull("domain")) {
                JSONObject domainJson = json.getJSONObject("domain");
                if (!domainJson.isNull("web")) {
                    family.setWebDomain(domainJson.getString("web"));
                } else {
                    LogUtils.e(TAG, "web is null");
                }
                if (!domainJson.isNull("general")) {
                    family.setGeneralDomain(domainJson.getString("general"));
                }
            } else {
                LogUtils.e(TAG, "domain is null");
                return null;
            }
        }catch (JSONException e){
            LogUtils.e(TAG,"createFamily JSONException",e);
            return null;
        }
        return family;
    }

    public String getGeneralDomain() {
        return generalDomain;
    }

    public String getIdAlias() {
        return idAlias;
    }

    public String getWebDomain() {
        return webDomain;
    }

    public void setGeneralDomain(String generalDomain) {
        this.generalDomain = generalDomain;
    }

    public void setIdAlias(String idAlias) {
        this.idAlias = idAlias;
    }

    public void setWebDomain(String webDomain) {
        this.webDomain = webDomain;
    }
}
