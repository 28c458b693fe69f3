/*
 * Sends log messages to android.util.Log, adding the "[OPS]" prefix, and copies each one to an
 * optional adapter. A global enable switch gates every level. A debug switch also gates d and v,
 * while e, w and i need only the enable switch. The static block gives the migrate Log class an
 * adapter whose methods each forward to the LogUtils method of the same name. Exceptions thrown by
 * sAdapter are caught and dropped.
 */
package com.garbelix.operations.utils;

import com.garbelix.operations.migrate.utils.Log;

public class LogUtils {
    /**
     * Master switch: false silences every level, errors included.
     */
    public static boolean sEnabel = true;
    /**
     * Gates only d and v; it is false by default, so debug and verbose output is dropped until
     * setDebugModel(true).
     */
    public static boolean sDebugModel = false;
    /**
     * Added to the message, not the tag. Example: d("Net", "start") logs tag "Net" with
     * "[OPS]start", and the adapter receives the same prefixed text.
     */
    public static final String PREFIX = "[OPS]";

    // 初始化 adapter
    static {
        // Runs once, when the class is first used, so migrate Log gets this forwarding adapter
        // only after LogUtils is touched.
        com.garbelix.operations.migrate.utils.Log.setsAdapter(new com.garbelix.operations.migrate.utils.Log.LogAdapter() {

            @Override
            public void d(String tag, String message) {
                LogUtils.d(tag, message);
            }

            @Override
            public void e(String tag, String message) {
                LogUtils.e(tag, message);
            }

            @Override
            public void i(String tag, String message) {
                LogUtils.i(tag, message);
            }

            @Override
            public void v(String tag, String message) {
                LogUtils.v(tag, message);
            }

            @Override
            public void w(String tag, String message) {
                LogUtils.w(tag, message);
            }

            @Override
            public void d(String tag, String message, Throwable tr) {
                LogUtils.d(tag, message, tr);
            }

            @Override
            public void e(String tag, String message, Throwable tr) {
                LogUtils.e(tag, message, tr);
            }

            @Override
            public void i(String tag, String message, Throwable tr) {
                LogUtils.i(tag, message, tr);
            }

            @Override
            public void w(String tag, String message, Throwable tr) {
                LogUtils.w(tag, message, tr);
            }
        });
    }

    public static void d(String message) {
        // Logs with an empty tag.
        d("", message);
    }

    public static void d(String tag, String message) {
        if (!isEnabel()) return;

        if (!isDebugModel()) return;

        android.util.Log.d(tag, PREFIX + message);
        // Catching Exception stops an adapter failure from reaching the code that asked to log.
        try {
            if (sAdapter != null) {
                sAdapter.d(tag, PREFIX + message);
            }
        } catch (Exception e) {
        }
    }

    public static void e(String tag, String message) {
        // Passes a null throwable, so only the message is written.
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (!isEnabel()) return;

        android.util.Log.e(tag, PREFIX + message, throwable);
        try {
            if (sAdapter != null) {
                sAdapter.e(tag, PREFIX + message, throwable);
            }
        } catch (Exception e) {
        }
    }

    public static void i(String tag, String message) {
        if (!isEnabel()) return;

        android.util.Log.i(tag, PREFIX + message);

        try {
            if (sAdapter != null) {
                sAdapter.i(tag, PREFIX + message);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isDebugModel() {
        return sDebugModel;
    }

    public static boolean isEnabel() {
        return sEnabel;
    }

    /**
     * Separate from the adapter given to migrate Log; while null, messages go only to
     * android.util.Log. An adapter set here must not call back into LogUtils, or each call repeats
     * itself until the stack overflows, which the catch blocks do not stop.
     */
    private static com.garbelix.operations.migrate.utils.Log.LogAdapter sAdapter;

    public static void setAdapter(com.garbelix.operations.migrate.utils.Log.LogAdapter adapter) {
        sAdapter = adapter;
    }

    public static void setDebugModel(boolean debugModel) {
        sDebugModel = debugModel;
    }

    public static void setEnabel(boolean enabel) {
        sEnabel = enabel;
    }

    public static void v(String tag, String message) {
        if (!isEnabel()) return;

        if (!isDebugModel()) return;

        android.util.Log.v(tag, PREFIX + message);
        try {
            if (sAdapter != null) {
                sAdapter.v(tag, PREFIX + message);
            }
        } catch (Exception e) {
        }
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (!isEnabel()) return;

        android.util.Log.w(tag, PREFIX + message, throwable);
        try {
            if (sAdapter != null) {
                sAdapter.w(tag, PREFIX + message, throwable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike d and v, info with a throwable needs only the enable switch.
     */
    public static void i(String tag, String message, Throwable throwable) {
        if (!isEnabel()) return;

        android.util.Log.i(tag, PREFIX + message, throwable);

        try {
            if (sAdapter != null) {
                sAdapter.i(tag, PREFIX + message, throwable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both switches, like the two-argument d.
     */
    public static void d(String tag, String message, Throwable throwable) {
        if (!isEnabel()) return;

        if (!isDebugModel()) return;

        android.util.Log.d(tag, PREFIX + message, throwable);
        try {
            if (sAdapter != null) {
                sAdapter.d(tag, PREFIX + message, throwable);
            }
        } catch (Exception e) {
        }
    }

}
