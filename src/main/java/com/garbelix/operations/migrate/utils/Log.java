/*
 * Each static call checks the adapter anew, so setting or clearing it takes effect on the very
 * next log line across the whole process.
 */
package com.garbelix.operations.migrate.utils;

/**
 * Logging front for the migrate packages; every call goes to the adapter that LogUtils installs,
 * or to android.util.Log while none is set.
 */
public class Log {

    /**
     * A single adapter is shared by every caller in the process; null means android.util.Log is
     * used.
     */
    private static LogAdapter sAdapter;

    /**
     * Passing null restores the android.util.Log fallback.
     */
    public static void setsAdapter(LogAdapter adapter) {
        sAdapter = adapter;
    }

    public static void d(String tag, String message) {
        if (sAdapter != null) {
            sAdapter.d(tag, message);
        } else {
            // String.valueOf turns a null message into the text "null", because android.util.Log
            // rejects a null message. The adapter path receives the message unchanged, null
            // included.
            android.util.Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (sAdapter != null) {
            sAdapter.i(tag, message);
        } else {
            android.util.Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (sAdapter != null) {
            sAdapter.w(tag, message);
        } else {
            android.util.Log.w(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message, Throwable tr) {
        if (sAdapter != null) {
            sAdapter.w(tag, message, tr);
        } else {
            android.util.Log.w(tag, String.valueOf(message), tr);
        }
    }

    public static void e(String tag, String message) {
        if (sAdapter != null) {
            sAdapter.e(tag, message);
        } else {
            android.util.Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (sAdapter != null) {
            sAdapter.e(tag, message, tr);
        } else {
            android.util.Log.e(tag, String.valueOf(message), tr);
        }
    }

    /**
     * This class calls only d, i, w and e with a message, and w and e with a throwable. v, and d
     * and i with a throwable, are never called from here.
     */
    public interface LogAdapter {
        void d(String tag, String message);

        void e(String tag, String message);

        void i(String tag, String message);

        void v(String tag, String message);

        void w(String tag, String message);

        void d(String tag, String message, Throwable tr);

        void e(String tag, String message, Throwable tr);

        void i(String tag, String message, Throwable tr);

        void w(String tag, String message, Throwable tr);
    }
}
