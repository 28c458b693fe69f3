/*
 * Shows short toasts through a single shared Toast, reached through a lazily created singleton.
 * init must run first to create that Toast; until then each show call only logs a warning. show
 * can be called from any thread: off the main thread it posts the work to the main looper. Because
 * the one Toast is reused, a new message replaces the text of the one on screen instead of queuing
 * behind it.
 */
package com.garbelix.operations.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class OPSToastUtils {

    private static final String TAG = "OPSToastUtils";
    /**
     * Created on the first sharedInstance call and kept for the life of the process.
     */
    private static OPSToastUtils instance;
    private boolean isInited = false;
    /**
     * Bound to the main looper when the singleton is built, so posted work always runs on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;

    /**
     * Synchronized so two threads making the first call still get one instance.
     */
    public synchronized static OPSToastUtils sharedInstance() {
        if (instance == null) {
            instance = new OPSToastUtils();
        }
        return instance;
    }

    private void showMessage(String message) {
        if (isInited) {
            toast.setText(message);
            toast.show();
        } else {
            LogUtils.w(TAG, "Not Initialized");
        }
    }

    public void init(Application application) {
        // Calling init again replaces the shared Toast with a new one.
        toast = Toast.makeText(application, "", Toast.LENGTH_SHORT);
        isInited = true;
    }

    public void show(final String message) {
        // A thread with no looper has myLooper null, which also differs from the main looper, so
        // its call is posted too.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(message);
                }
            });
        } else {
            showMessage(message);
        }
    }

    public void init(Activity activity) {
        // The application context, so the shared Toast does not keep a finished Activity.
        toast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);
        isInited = true;
    }

    private void showMessage(int resid) {
        if (isInited) {
            // The int is a string resource id, which the Toast resolves to text.
            toast.setText(resid);
            toast.show();
        } else {
            LogUtils.w(TAG, "Not Initialized");
        }
    }

    public void show(final int resid) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(resid);
                }
            });
        } else {
            showMessage(resid);
        }
    }

}
