/*
 * The URL builders share two helpers: webPage joins the web domain and a path, then appends the
 * query map's pairs in order followed by every key of params, and storage appends a path to the
 * storage general URL. ticketPage fills the three ticket parameters before any extra ones, so the
 * ticket pages differ only by path and extra pairs.
 */
package com.garbelix.operations.utils

import android.content.Context
import android.net.Uri
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType
import com.garbelix.operations.migrate.utils.modules.ModulesManager
import org.json.JSONObject

/*
 * Page and service URLs, all built from the server setting: web pages on its web domain, the
 * storage service on its general domain, and the Prime Membership index on the first gateway
 * prefix.
 */

private fun webPage(path: String, query: Map<String, String?>, params: JSONObject?): String {
    // Uri.Builder encodes each appended name and value, so tokens with reserved characters arrive
    // intact.
    val builder = Uri.parse(ModulesManager.getFamilyUrlManager().getWebDomain() + path).buildUpon()
    for ((key, value) in query) {
        // A null value is sent as an empty parameter, e.g. a null game id gives "game_id=" rather
        // than dropping the key.
        builder.appendQueryParameter(key, value ?: "")
    }
    // Keys of params come after the fixed ones; a key already present is appended a second time,
    // not replaced.
    params?.keys()?.forEach { key -> builder.appendQueryParameter(key, params.optString(key)) }
    return builder.build().toString()
}

private fun ticketPage(page: String, gameId: String?, token: String, repayEnable: Boolean, params: JSONObject?, extra: Map<String, String?> = emptyMap()): String {
    // linkedMapOf keeps insertion order, so the URL reads game_id, sso_token, repayment;
    // repayEnable false gives "repayment=0".
    val query = linkedMapOf("game_id" to gameId, "sso_token" to token, "repayment" to if (repayEnable) "1" else "0")
    // Extra pairs go after the fixed three; an extra with a fixed key would replace that value in
    // place.
    query.putAll(extra)
    return webPage("/cs-ticket/$page", query, params)
}

fun tshWebTicket(context: Context, gameId: String?, token: String, repayEnable: Boolean, params: JSONObject?): String =
    ticketPage("tickets", gameId, token, repayEnable, params)

fun tsxhWebList(context: Context, gameId: String?, token: String, repayEnable: Boolean, params: JSONObject?): String =
    ticketPage("list", gameId, token, repayEnable, params)

fun tsxhTicketDetail(context: Context, gameId: String?, token: String, repayEnable: Boolean, ticketId: String?, params: JSONObject?): String =
    ticketPage("detail", gameId, token, repayEnable, params, mapOf("ticket_id" to ticketId))

fun tsxhWebRepayment(context: Context, gameId: String?, token: String, repayEnable: Boolean, params: JSONObject?): String =
    ticketPage("repayment", gameId, token, repayEnable, params)

fun primeMembership(context: Context, gameId: String?, userId: String?, token: String?): String =
    webPage("/prime-membership/index", linkedMapOf("game_id" to gameId, "user_id" to userId, "sso_token" to token), null)

fun userIndexForPrimeMembership(): String =
    ModulesManager.getFamilyUrlManager().getPrefixes(RuleType.APIGATEWAY)[0] + "/ums/prime/client/user/index"

/**
 * Each storage endpoint is the storage URL plus a path, e.g. storage URL followed by
 * "/multipart/create".
 */
private fun storage(path: String): String = ModulesManager.getFamilyUrlManager().getGeneralUrl("storage").URL() + path

fun uploadResource(): String = storage("/upload")

fun multipartUploadCreateResource(): String = storage("/multipart/create")

fun multipartUploadUploadResource(): String = storage("/multipart/upload")

fun multipartUploadCompleteResource(): String = storage("/multipart/complete")

fun multipartUploadAbortResource(): String = storage("/multipart/abort")

fun liveChat(context: Context, gameId: String?, userId: String?, token: String?): String =
    webPage("/livechat/index", linkedMapOf("game_id" to gameId, "user_id" to userId, "sso_token" to token), null)
