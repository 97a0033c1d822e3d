/*
 * Stores the latest proxy link in SharedPreferences and reads it back as a ProxyConfig.
 * saveProxyConfig drops blank, unparsable or unchanged links and otherwise writes the raw URL with
 * its save time; proxyConfig re-parses the stored URL on every read.
 */
package com.torrara.teleproxy.mtproxy

import android.content.SharedPreferences
import android.net.Uri
import android.util.Log

class ProxyRepository(val preferences: SharedPreferences) {

    companion object {
        const val TAG = "ProxyManager"
    }

    fun saveProxyConfig(proxyUrl: String?) {
        if (proxyUrl.isNullOrBlank()) {
            Log.w(TAG, "Invalid Proxy Url. Aborting...")
            return
        }

        val uri = Uri.parse(proxyUrl)
        val config = ProxyConfig.parse(uri)

        if (config == ProxyConfig.UNKNOWN) {
            Log.w(TAG, "Invalid Proxy Config. Aborting...")
            return
        }

        // Compares raw URL strings, so the same proxy with its query parameters in a different
        // order counts as new and is saved again.
        if (config.rawUrl == preferences.getString("key_config_raw", "")) {
            Log.w(TAG, "New config is the same as the last one. Aborting...")
            return
        }

        // Save
        val timestamp = System.currentTimeMillis()
        // Both keys go into one edit, so the URL and its timestamp are committed together; apply()
        // writes to disk asynchronously.
        preferences
            .edit()
            .putString("key_config_raw", config.rawUrl)
            .putLong("key_timestamp", timestamp)
            .apply()

        Log.i(TAG, "Proxy Config saved. $timestamp $config")
    }

    val proxyConfig: ProxyConfig get() {
        val rawProxy = getRawProxyConfig()
        if (rawProxy.isBlank()) {
            return ProxyConfig.UNKNOWN
        }
        val uri = Uri.parse(rawProxy)
        return ProxyConfig.parse(uri)
    }

    /**
     * Returns -1 until a config has been saved.
     */
    val timestamp: Long get() = preferences.getLong("key_timestamp", -1)

    private fun getRawProxyConfig(): String {
        return preferences.getString("key_config_raw", "") ?: ""
    }

}
