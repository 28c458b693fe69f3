package com.garbelix.operations.utils.easypermission;

import java.util.List;

/**
 * The answer to a permission request; the defaults do nothing.
 */
public abstract class EasyPermissionResult {

    public void onPermissionsAccess(int requestCode) {
    }

    /**
     * perms lists the refused permissions, or every requested one when the results were empty.
     */
    public void onPermissionsDismiss(int requestCode, List<String> perms) {
    }

    /**
     * Called when the user refused for good ("don't ask again"); true means it is handled, and
     * onPermissionsDismiss then does not follow.
     */
    public boolean onDismissAsk(int requestCode, List<String> perms) {
        return false;
    }
}
