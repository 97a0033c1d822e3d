/*
 * Handles incoming FCM messages: a "proxy" entry in the data payload is passed to ProxyRepository
 * to be checked and stored, while a notification body is only logged.
 */
package com.torrara.teleproxy.firebase

import android.util.Log

import com.torrara.teleproxy.App
import com.torrara.teleproxy.di.Injector
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class AppFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Resolved lazily because applicationContext is only usable after the service is attached; the
     * cast requires the application class to be App.
     */
    private val injector: Injector by lazy { (applicationContext as App).injector }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.i("FCM", "Message received.")
        if (message.data != null && message.data.isNotEmpty()) {
            Log.i("FCM", "Message data. ${message.data}")

            if (message.data.containsKey("proxy")) {
                // The value may still be malformed; saveProxyConfig rejects blank, unparsable and
                // unchanged links.
                injector.proxyRepository.saveProxyConfig(message.data["proxy"])
            }
        }

        if (message.notification != null) {
            Log.i("FCM", "Message notification. ${message.notification?.body}")
        }
    }

}
