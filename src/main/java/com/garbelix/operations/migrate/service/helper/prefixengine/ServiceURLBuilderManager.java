package com.garbelix.operations.migrate.service.helper.prefixengine;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.utils.common.ServiceURLBuilder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out URL builders for a rule, with the prefixes of the server setting in their order; the
 * prefix that last answered for a rule is moved to the front.
 */
public class ServiceURLBuilderManager {

    private final FamilyUrlManager familyUrlManager;
    private final Map<RuleType, LinkInfo> picked = new EnumMap<>(RuleType.class);

    public ServiceURLBuilderManager(FamilyUrlManager familyUrlManager) {
        this.familyUrlManager = familyUrlManager;
    }

    public ServiceURLBuilder getServiceURLBuilder(Configuration configuration, RuleType type, String path) {
        return new ServiceURLBuilder(this, type, path);
    }

    /**
     * Synchronized with setPickPrefix so the pick map is not read while being written.
     */
    public synchronized List<LinkInfo> getPrefixes(RuleType type) {
        // A new list on every call, built from the current conf, so callers may change it freely.
        List<LinkInfo> prefixes = new ArrayList<>();
        for (String prefix : familyUrlManager.getPrefixes(type)) {
            prefixes.add(new LinkInfo(prefix));
        }
        LinkInfo pick = picked.get(type);
        // A picked prefix no longer in the conf is ignored. E.g. [a, b, c] with b picked gives [b,
        // a, c].
        if (pick != null && prefixes.remove(pick)) {
            prefixes.add(0, pick);
        }
        return prefixes;
    }

    public synchronized void setPickPrefix(Context context, RuleType type, LinkInfo linkInfo) {
        picked.put(type, linkInfo);
    }
}
