package com.garbelix.operations.migrate.service.helper.prefixengine;

/**
 * One base URL a rule can send to; paths are appended to it.
 */
public class LinkInfo {

    private final String prefix;

    public LinkInfo(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object o) {
        // Compared by prefix only, so getPrefixes can find and move a picked entry made from
        // another instance.
        return o instanceof LinkInfo && prefix.equals(((LinkInfo) o).prefix);
    }

    @Override
    public int hashCode() {
        return prefix.hashCode();
    }
}
