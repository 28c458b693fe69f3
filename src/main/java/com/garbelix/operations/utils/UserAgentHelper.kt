/*
 * Builds the User-Agent string from the app label, the package's version name, the SDK version and
 * the device's release and model.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.os.Build
import com.garbelix.operations.sdk.BuildConfig

/**
 * "<app name>/<app version> OperationsSDK/<sdk version> (Android <release>; <model>)".
 */
fun generate(context: Context): String {
    // A lookup failure or a null versionName leaves the version empty, so the string then starts
    // with the app name and "/ OperationsSDK/".
    val appVersion = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
    return getAppName(context) + "/" + appVersion + " OperationsSDK/" + BuildConfig.SDK_VERSION_NAME +
            " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")"
}

fun getAppName(context: Context): String {
    return context.applicationInfo.loadLabel(context.packageManager).toString()
}
