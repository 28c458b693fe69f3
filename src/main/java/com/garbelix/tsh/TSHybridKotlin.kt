/*
 * Opens and closes the hybrid web panel through TSHybridWebViewController, using a lazily created
 * shared instance. Each opening path first clears UploadFileManager's shared state. It then either
 * starts a ticket intent built by TSHIntentHelper, or serializes string parameters to JSON and
 * hands them to the controller with the appearance icons and header color.
 */
package com.garbelix.tsh

import android.app.Activity

import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.LogUtils
import com.garbelix.tsh.base.BaseTSHybrid
import com.garbelix.tsh.helper.TSHIntentHelper
import com.garbelix.tsh.ui.TSHybridWebViewController

import java.util.HashMap
import java.util.LinkedHashMap

import org.json.JSONObject

open class TSHybridKotlin :  BaseTSHybrid(){

    /**
     * Requests the panel with method=delete_account, which reaches the controller as the PARAMS
     * JSON {"method":"delete_account"}.
     */
    fun showClosingAccount(activity: Activity) {
        LogUtils.i(TAG, "showClosingAccount")
        val params: MutableMap<String, String> =  LinkedHashMap<String, String>()
        params.put("method", "delete_account")
        showPanel(activity, params)
    }

    fun closePanel() {
        TSHybridWebViewController.closePanel()
    }

    fun showPanel(activity: Activity) {
        showPanel(activity, HashMap<String, String>())
    }

    fun showTicketPanel(activity: Activity, ticketId: String) {
        UploadFileManager.sharedInstance().clear()
        val intent = TSHIntentHelper.getTicketPanel(activity, ticketId, appearanceValue)
        activity.startActivity(intent)
    }

    /**
     * A null map sends no PARAMS extra and an empty map sends "{}". If building the JSON throws,
     * the error is logged and the panel still opens without parameters.
     */
    fun showPanel(activity: Activity, params: Map<String, String>?) {
        var jsonStr: String? = null
        if (params != null) {
            try {
                val json = JSONObject()
                for ((key, value) in params) {
                    json.put(key, value)
                }
                jsonStr = json.toString()
            } catch (ex: Exception) {
                LogUtils.e(TAG, "", ex)
            }
        }

        UploadFileManager.sharedInstance().clear()

        // When appearanceValue is null, every styling argument is null and the controller leaves
        // those extras unset.
        TSHybridWebViewController.showPanel(
            activity,
            appearanceValue?.getBackBtnIcon(),
            appearanceValue?.getExitBtnIcon(),
            appearanceValue?.getHeaderBackgroundColor(),
            jsonStr
        )
    }

    companion object {

        const val TAG = "TSHybrid"

        private var instance: TSHybridKotlin? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        fun sharedInstance(): TSHybridKotlin {
            if (instance == null) {
                instance = TSHybridKotlin()
            }
            return this.instance!!
        }
    }

    override fun getType(): String {
        return "TYPE_ACTIVITY"
    }
}
