package com.garbelix.operations.utils;

/**
 * The SDK's version name and build code.
 */
public class SDKVersion {

    private final String name;
    private final int code;

    public SDKVersion(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /**
     * The name with the build code, e.g. "v1.17.0(153)".
     */
    public String getCodebaseVersionName() {
        // A null name prints as "null(153)".
        return name + "(" + code + ")";
    }

    /**
     * The name alone, e.g. "v1.17.0".
     */
    public String getGeneralName() {
        return name;
    }
}
