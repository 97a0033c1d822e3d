/*
 * Holds the FCM topic names and a helper that starts an asynchronous topic subscription, logging
 * success or failure once Firebase completes it.
 */
package com.torrara.teleproxy.firebase

import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging

object FcmTopics {

    /**
     * Upper bound for the random topic suffix; AppFirebaseInstanceService picks a number from 1 to
     * this value.
     */
    const val MAX_RANDOM_ID = 10

    const val TOPIC_GENERAL = "general"
    const val TOPIC_GENERAL_TEST = "general-test"
    const val TOPIC_AGE_UNDER_20 = "age-under-20"
    const val TOPIC_AGE_20_29 = "age-20-29"
    const val TOPIC_AGE_30_39 = "age-30-39"
    const val TOPIC_AGE_40_49 = "age-40-49"
    const val TOPIC_AGE_OVER_50 = "age-over-50"
    /**
     * Prefix only: callers append a number, giving names such as "random-3".
     */
    const val TOPIC_RANDOM = "random-"

    fun subscribe(topic: String) {
        FirebaseMessaging
            .getInstance()
            .subscribeToTopic(topic)
            .addOnCompleteListener {
                // Failures are only logged and no retry is made.
                if (it.isSuccessful) Log.i("FCM", "Subscribed to topic $topic.")
                else Log.w("FCM", "Failed to subscribe to topic $topic.", it.exception)
            }
    }

}
