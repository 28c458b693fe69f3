/*
 * Holds a user's prime membership profile read from JSON: whether to show the entry, the
 * membership flag, level id and label, a cache lifetime, and an optional notice with show and type
 * values. create is the parser in this class; the setters let other code build or edit instances.
 */
package com.garbelix.primemembership.helper;

import com.garbelix.operations.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimeMembershipUserProfiles {
    public static final int HIDE_ENTRY = 0;
    public static final int SHOW_ENTRY = 1;
    public static final int IS_NOT_PRIME = 0;
    public static final int IS_PRIME = 1;

    private static final String TAG = "PrimeMembershipUserProf";

    public static class Notice {
        public static final int SHOW_OFF = 0;
        public static final int SHOW_ON = 1;
        /**
         * Defaults to SHOW_ON, so a notice present in the JSON without a show field still counts
         * as shown.
         */
        private int show = SHOW_ON;
        private int type;

        public int getShow() {
            return show;
        }

        public int getType() {
            return type;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Field defaults survive when a JSON key is absent or null: entry hidden, not prime, level 0,
     * label null, ttl 0, notice null.
     */
    private int showEntry = HIDE_ENTRY;
    private int isPrime = IS_NOT_PRIME;
    private int levelId;
    private String levelLabel;
    private Notice notice;
    private long cacheTtl;

    public long getCacheTtl() {
        return cacheTtl;
    }

    public int getIsPrime() {
        return isPrime;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getLevelLabel() {
        return this.levelLabel;
    }

    public Notice getNotice() {
        return this.notice;
    }

    public int getShowEntry() {
        return showEntry;
    }

    public void setCacheTtl(long cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public void setIsPrime(int isPrime) {
        this.isPrime = isPrime;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setLevelLabel(String levelLabel) {
        this.levelLabel = levelLabel;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setShowEntry(int showEntry) {
        this.showEntry = showEntry;
    }

    /**
     * Returns null if the text is not a JSON object or a present field has the wrong type; each
     * key is read only when present and non-null, so missing keys keep the defaults.
     */
    public static PrimeMembershipUserProfiles create(String json) {
        try {
            JSONObject dataJsonObject = new JSONObject(json);
            PrimeMembershipUserProfiles primeMembershipUserProfiles = new PrimeMembershipUserProfiles();
            // getInt also accepts a numeric string such as "1"; any other value throws, and the
            // whole parse then returns null.
            if (!dataJsonObject.isNull("show_entry"))
                primeMembershipUserProfiles.showEntry = dataJsonObject.getInt("show_entry");
            if (!dataJsonObject.isNull("is_prime"))
                primeMembershipUserProfiles.isPrime = dataJsonObject.getInt("is_prime");
            if (!dataJsonObject.isNull("level_id"))
                primeMembershipUserProfiles.levelId = dataJsonObject.getInt("level_id");
            if (!dataJsonObject.isNull("level_label"))
                primeMembershipUserProfiles.levelLabel = dataJsonObject.getString("level_label");
            if (!dataJsonObject.isNull("cache_ttl"))
                primeMembershipUserProfiles.cacheTtl = dataJsonObject.getLong("cache_ttl");
            if (!dataJsonObject.isNull("notice")) {
                JSONObject noticeObject = dataJsonObject.getJSONObject("notice");
                // The notice is created as soon as the key holds an object, even an empty one:
                // {"notice":{}} yields show SHOW_ON and type 0.
                primeMembershipUserProfiles.setNotice(new Notice());
                if (!noticeObject.isNull("show"))
                    primeMembershipUserProfiles.getNotice().setShow(noticeObject.getInt("show"));
                if (!noticeObject.isNull("type"))
                    primeMembershipUserProfiles.getNotice().setType(noticeObject.getInt("type"));
            }

            return primeMembershipUserProfiles;
        } catch (JSONException e) {
            // Logs the exception with an empty message, then falls through to return null.
            LogUtils.e(TAG, "", e);
        }

        return null;
    }
}
