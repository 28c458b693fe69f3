package com.garbelix.operations.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

/**
 * True when any of the permissions is not granted.
 */
fun lacksPermissions(context: Context, vararg permissions: String): Boolean {
    // With no permissions given the result is false.
    return permissions.any { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
}

/**
 * Opens the system settings page of this app, where its permissions are set.
 */
fun gotoAppPermissionSettingPage(activity: Activity) {
    // The "package:<name>" URI selects this app's own details page.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    activity.startActivity(intent)
}
