/*
 * When the Firebase instance token is refreshed, logs the token and subscribes the device to the
 * general topic and to one randomly numbered topic; earlier random topics are not unsubscribed.
 */
package com.torrara.teleproxy.firebase

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import java.util.Random

class AppFirebaseInstanceService : FirebaseInstanceIdService() {

    private val random: Random by lazy { Random() }

    override fun onTokenRefresh() {
        super.onTokenRefresh()

        FirebaseInstanceId.getInstance().apply {
            Log.i("FCM", "Token refreshed. $token")
            FcmTopics.subscribe(FcmTopics.TOPIC_GENERAL)
            subscribeToRandomTopic()
        }
    }

    private fun subscribeToRandomTopic() {
        // nextInt(10) returns 0 to 9, so adding 1 gives suffixes 1 to 10; for example, 0 gives
        // "random-1".
        val randomId = random.nextInt(FcmTopics.MAX_RANDOM_ID) + 1
        FcmTopics.subscribe(FcmTopics.TOPIC_RANDOM + randomId)
    }
}
