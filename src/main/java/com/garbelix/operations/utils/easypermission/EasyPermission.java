/*
 * The builder setters fill one request; requestPermission asks only for permissions not yet held,
 * and the host activity must pass its onRequestPermissionsResult call here with the same request
 * code for the answer to reach the result object.
 */
package com.garbelix.operations.utils.easypermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions and answers once: granted (also when already held, posted to the
 * main thread so the caller finishes setting up first), refused, or refused for good.
 */
public class EasyPermission {

    private Activity activity;
    private int requestCode;
    /**
     * Empty by default, so a request with no perms set counts as granted and posts
     * onPermissionsAccess.
     */
    private String[] perms = new String[0];
    private EasyPermissionResult result;

    public EasyPermission setContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EasyPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission setPerms(String... perms) {
        this.perms = perms;
        return this;
    }

    public EasyPermission setResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    public void requestPermission() {
        final List<String> missing = new ArrayList<>();
        // Only missing permissions are asked for, so the answer arrays hold just those.
        for (String perm : perms) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    result.onPermissionsAccess(requestCode);
                }
            });
            return;
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity host) {
        // Answers for another request code are ignored, as are all answers when no result is set.
        if (requestCode != this.requestCode || result == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> deniedForGood = new ArrayList<>();
        // Bounded by both arrays so differing lengths cannot overrun either.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // No rationale to show after a refusal means the system will not ask again, so it
                // counts as refused for good.
                if (!host.shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedForGood.add(permissions[i]);
                }
            }
        }
        // An empty grant array is not a grant: denied stays empty, the middle branch is skipped,
        // and onPermissionsDismiss receives every requested permission.
        if (denied.isEmpty() && grantResults.length > 0) {
            result.onPermissionsAccess(requestCode);
        } else if (!deniedForGood.isEmpty() && result.onDismissAsk(requestCode, deniedForGood)) {
            return;
        } else {
            result.onPermissionsDismiss(requestCode, denied.isEmpty() ? Arrays.asList(permissions) : denied);
        }
    }
}
