package com.garbelix.operations.utils

import android.content.Context

/**
 * One private preferences file holds every page's cookie, keyed by session name.
 */
private const val COOKIE_STORAGE = "ops_web_cookie"

/** Cookie name of the ticket (TSH) pages. */
val TSH_SESSION = "TSH_SESSION"

/** Cookie name of the Prime Membership pages. */
val PRIME_MEMBERSHIP_SESSION = "PRIME_MEMBERSHIP_SESSION"

/**
 * Keeps a page's cookie string under the session name.
 */
fun saveCookie(context: Context, name: String, cookie: String) {
    // apply() writes to disk later, but a read in this process right afterwards already sees the
    // new value.
    context.getSharedPreferences(COOKIE_STORAGE, Context.MODE_PRIVATE).edit().putString(name, cookie).apply()
}

fun getCookie(context: Context, name: String, default: String): String {
    return context.getSharedPreferences(COOKIE_STORAGE, Context.MODE_PRIVATE).getString(name, default) ?: default
}
