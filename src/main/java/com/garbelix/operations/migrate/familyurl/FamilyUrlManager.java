package com.garbelix.operations.migrate.familyurl;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.bean.conf.FamilyConf;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.utils.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * The server setting: the family conf text given to init, or, when none is given, the assets file
 * named by S_CONF_FILE_NAME. It is the one place that names the servers.
 */
public class FamilyUrlManager {
    private static final String TAG = "FamilyUrlManager";

    /**
     * Static and mutable; it must be set before a manager is built for the assets fallback to
     * apply.
     */
    public static String S_CONF_FILE_NAME;

    private final FamilyConf familyConf;

    public FamilyUrlManager(Context context, Configuration configuration) {
        String confText = configuration == null ? null : configuration.getFamilyConfTxt();
        // The assets file is read only when init gave no text and both a context and a file name
        // exist.
        if (TextUtils.isEmpty(confText) && context != null && !TextUtils.isEmpty(S_CONF_FILE_NAME)) {
            confText = FileHelper.readTxtFileFromAssets(context, S_CONF_FILE_NAME);
        }
        // Built even from null text, so familyConf is never null; a bad conf is only logged, not
        // thrown.
        familyConf = new FamilyConf(confText);
        if (familyConf.isFamilyConfDataError()) {
            LogUtils.e(TAG, "family conf is missing or invalid");
        }
    }

    public FamilyConf getFamilyConf() {
        return familyConf;
    }

    public List<String> getPrefixes(RuleType type) {
        // A conf without apis gives an empty list rather than null.
        if (familyConf.getApis() == null) {
            return Collections.emptyList();
        }
        return familyConf.getApis().getPrefixes(type);
    }

    /**
     * The web domain, where the SDK's web pages are served from.
     */
    public String getWebDomain() {
        return familyConf.getFamily() == null ? null : familyConf.getFamily().getWebDomain();
    }

    /**
     * The general domain with the key as its first path segment; an empty key gives the domain.
     */
    public GeneralUrl getGeneralUrl(String key) {
        String domain = familyConf.getFamily() == null ? null : familyConf.getFamily().getGeneralDomain();
        // A missing domain gives a GeneralUrl whose URL() is null. With key "k", domain "d" and
        // domain "d/" both give "d/k"; the slash is added only when absent.
        if (domain == null || TextUtils.isEmpty(key)) {
            return new GeneralUrl(domain);
        }
        return new GeneralUrl(domain.endsWith("/") ? domain + key : domain + "/" + key);
    }

    public static class GeneralUrl {
        private final String url;

        GeneralUrl(String url) {
            this.url = url;
        }

        public String URL() {
            return url;
        }
    }
}
