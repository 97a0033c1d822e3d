/*
 * Models one proxy link as server, port, secret and the original URL, read from a Uri's query
 * parameters; a missing parameter or a non-numeric port yields the shared UNKNOWN value instead of
 * an exception.
 */
package com.torrara.teleproxy.mtproxy

import android.content.Context
import android.net.Uri
import android.util.Log

import com.torrara.teleproxy.R

data class ProxyConfig(val server: String, val port: Int, val secret: String, val rawUrl: String) {

    companion object {

        /**
         * Sentinel that ProxyRepository detects through data-class equality.
         */
        val UNKNOWN = ProxyConfig("", -1, "", "")

        fun parse(uri: Uri): ProxyConfig {
            val server = uri.getQueryParameter("server")
            val port = uri.getQueryParameter("port")?.toIntOrNull()
            val secret = uri.getQueryParameter("secret")

            return if (server == null || port == null || secret == null) {
                Log.w("ProxyConfig", "Can't parse. Invalid proxy config...")
                UNKNOWN
            } else {
                ProxyConfig(server, port, secret, uri.toString())
            }
        }

    }

    fun toShareableString(context: Context): String {
        // Fills the shareable_config string resource with its arguments in this order: server,
        // port as text, secret, raw URL.
        return context.getString(R.string.shareable_config, server, port.toString(), secret, rawUrl)
    }

}
