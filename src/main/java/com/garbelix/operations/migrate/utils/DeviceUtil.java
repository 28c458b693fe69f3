/*
 * Formats epoch-second timestamps as UTC date-time text.
 */
package com.garbelix.operations.migrate.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {

    /**
     * Epoch seconds as "yyyy-MM-dd HH:mm:ss" in UTC, e.g. "0" gives "1970-01-01 00:00:00".
     */
    public static String timestampToUTC(String timestamp) {
        // A new format is made on each call because SimpleDateFormat is not thread-safe. The US
        // locale and UTC zone keep the output the same on every device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null string fails at trim, and non-numeric text fails at parseLong; both exceptions
        // reach the caller.
        return format.format(new Date(Long.parseLong(timestamp.trim()) * 1000L));
    }
}
