package com.garbelix.operations.migrate.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveUtils {
    private static final String TAG = "SensitiveUtils";

    private static final String REPLAYCE_STRING = "******";

    /**
     * Masks every run of 32 hex characters, including ones inside longer hex strings such as the
     * first 32 of a 40-character hash.
     */
    private static final Pattern sAccessTokenPattern = Pattern.compile("[0-9a-fA-F]{32}");
    /**
     * Matches header(40+).payload(20+).signature(150+); group 3 is the signature.
     */
    private static final Pattern sJWTPattern = Pattern.compile("[^a-zA-Z0-9_\\-\\+\\/=\\-]?([a-zA-Z0-9_=\\-]{40,})\\.([a-zA-Z0-9_=\\-]{20,})\\.([a-zA-Z0-9_\\-\\+\\/=\\-]{150,})[^a-zA-Z0-9_\\-\\+\\/=\\-]?");

    /**
     * Mask the input string excepted the last 6 characters.
     * @param input The input string, may be null or empty.
     * @return The masked string, or an empty string if the input is null or empty.
     */
    public static String mask(String input) {
        String cardMask = REPLAYCE_STRING;
        String result = "";
        if (TextUtils.isEmpty(input)) {
            return result;
        }

        if (input.length() > 6) {
            // For example, "1234567890" becomes "******567890"; inputs of 6 characters or fewer
            // are fully masked.
            result = cardMask + input.substring(input.length() - 6);
        } else {
            result = cardMask;
        }

        return result;
    }

    /**
     * Process the input string and mask sensitive data (access token).
     * @param input The input string, may be null or empty.
     * @return If match, return the match replace result, the others return input string directly.
     * The return string may null or empty.
     */
    public static String process(String input) {
        if (input == null) {
            return input;
        }

        String result = input;

        Matcher matcher = sAccessTokenPattern.matcher(input);
        if (matcher.find()) {
            result = matcher.replaceAll(REPLAYCE_STRING);
        }

        return result;
    }

    /**
     * Process the input string and mask sensitive data (JWT signature).
     * @param input The input string, may be null or empty.
     * @return If match, return the match replace result, the others return input string directly.
     * The return string may null or empty.
     */
    public static String processJWT(String input) {
        if (input == null) {
            return input;
        }

        String result = input;
        String resultChecked = input;

        Matcher matcher = sJWTPattern.matcher(input);
        while (matcher.find()) {
            if (matcher.groupCount() >= 3) {
                String matchString = matcher.group(3);
                String signature = matchString;

                if (signature != null) {
                    if (signature.length() > 6) {
                        signature = REPLAYCE_STRING
                                + signature.substring(signature.length() - 6);
                    } else {
                        signature = REPLAYCE_STRING;
                    }

                    // replace() covers every occurrence of the signature text, including
                    // occurrences outside this match.
                    resultChecked = result.replace(matchString, signature);
                    result = resultChecked;
                }
            }
        }

        return result;
    }
}
