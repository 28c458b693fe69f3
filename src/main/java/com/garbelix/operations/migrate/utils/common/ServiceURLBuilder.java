/*
 * Binds a rule type and a path to the prefix manager. Callers can then list candidate prefixes and
 * record the chosen one without handling the rule type themselves.
 */
package com.garbelix.operations.migrate.utils.common;

import android.content.Context;

import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.service.helper.prefixengine.ServiceURLBuilderManager;

import java.util.List;

/**
 * The prefixes of one rule plus a path. getPrefixes returns a fresh, modifiable list each time.
 */
public class ServiceURLBuilder {

    private final ServiceURLBuilderManager manager;
    private final RuleType type;
    private final String path;

    public ServiceURLBuilder(ServiceURLBuilderManager manager, RuleType type, String path) {
        this.manager = manager;
        this.type = type;
        this.path = path;
    }

    public List<LinkInfo> getPrefixes() {
        // Each call asks the manager again, so the list reflects the manager's current rules.
        return manager.getPrefixes(type);
    }

    public String getPath() {
        return path;
    }

    public void setPickPrefix(Context context, LinkInfo linkInfo) {
        // Records the chosen prefix for this rule with the manager; the path plays no part in it.
        manager.setPickPrefix(context, type, linkInfo);
    }
}
