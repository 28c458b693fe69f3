package com.garbelix.operations.migrate.utils;

import java.io.UnsupportedEncodingException;

/**
 * UTF-8 percent-encoding; a null value encodes as an empty string.
 */
public class URLEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+", not "%20", e.g. "a b" gives "a+b".
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback is not expected to run.
            return value;
        }
    }
}
