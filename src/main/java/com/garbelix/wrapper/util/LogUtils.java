/*
 * Static log calls for wrapper code, each forwarding its tag, message and, in the w and e
 * overloads that take one, the Throwable unchanged to the operations SDK's LogUtils; the fully
 * qualified name is needed because both classes share a simple name.
 */
package com.garbelix.wrapper.util;

/**
 * The wrapper's log calls, written through the SDK's LogUtils.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        com.garbelix.operations.utils.LogUtils.d(tag, message);
    }

    public static void i(String tag, String message) {
        com.garbelix.operations.utils.LogUtils.i(tag, message);
    }

    public static void w(String tag, String message) {
        com.garbelix.operations.utils.LogUtils.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        com.garbelix.operations.utils.LogUtils.w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        com.garbelix.operations.utils.LogUtils.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        com.garbelix.operations.utils.LogUtils.e(tag, message, throwable);
    }
}
