// Stand-in for Firebase Cloud Messaging's message: made from the extras of the delivering intent,
// "gcm.notification.body" being the notification's body and every other extra the data.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(extras: Bundle) {

    val data: Map<String, String> = extras.keySet()
        .filter { it != NOTIFICATION_BODY }
        .associateWith { extras.getString(it).orEmpty() }

    val notification: Notification? = extras.getString(NOTIFICATION_BODY)?.let(::Notification)

    class Notification(val body: String)

    private companion object {
        const val NOTIFICATION_BODY = "gcm.notification.body"
    }
}
