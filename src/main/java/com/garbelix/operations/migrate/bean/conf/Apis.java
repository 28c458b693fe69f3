package com.garbelix.operations.migrate.bean.conf;

import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The family conf's "system" object: for each rule, by its lower-case name, the list of prefixes
 * in the order they are tried, e.g. {"apigateway": ["https://a", "https://b"]}.
 */
public class Apis {
    private static final String TAG = "Apis";

    private final Map<RuleType, List<String>> prefixes = new EnumMap<>(RuleType.class);

    /**
     * Null when no rule lists a prefix.
     */
    public static Apis createApis(JSONObject json) {
        Apis apis = new Apis();
        for (RuleType type : RuleType.values()) {
            // A rule whose key is absent or not an array is skipped, not treated as an error.
            JSONArray array = json.optJSONArray(type.confKey());
            if (array == null) {
                continue;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Empty entries are dropped; the rest keep their listed order, which is the order
                // prefixes are tried in.
                String prefix = array.optString(i, "");
                if (!prefix.isEmpty()) {
                    list.add(prefix);
                }
            }
            // A rule left with no prefixes is not stored, so getPrefixes gives it the empty list.
            if (!list.isEmpty()) {
                apis.prefixes.put(type, list);
            }
        }
        // Null rather than an empty Apis, so callers treat a system with no prefixes as missing.
        if (apis.prefixes.isEmpty()) {
            LogUtils.e(TAG, "system has no prefixes");
            return null;
        }
        return apis;
    }

    /**
     * Never null; an unlisted rule gives an empty list.
     */
    public List<String> getPrefixes(RuleType type) {
        List<String> list = prefixes.get(type);
        return list == null ? Collections.<String>emptyList() : list;
    }
}
