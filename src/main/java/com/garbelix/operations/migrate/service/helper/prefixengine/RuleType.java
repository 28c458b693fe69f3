package com.garbelix.operations.migrate.service.helper.prefixengine;

import java.util.Locale;

/**
 * A kind of backend; its prefixes are listed in the family conf's "system" object under the
 * lower-case name, e.g. "apigateway".
 */
public enum RuleType {
    APIGATEWAY,
    UMS;

    public String confKey() {
        // Locale.US keeps the key the same under any device locale, e.g. Turkish, where "I"
        // lower-cases differently.
        return name().toLowerCase(Locale.US);
    }
}
