/*
 * Drives the app's two Firebase services directly. The messaging service is started with an intent
 * whose extras become the delivered message. Starting the instance service counts as a token
 * refresh. Results are read back from the app's ProxyRepository and from the log lines under the
 * FCM tag.
 */
package com.torrara.teleproxy.firebase

import android.content.Intent
import android.os.Looper
import com.torrara.teleproxy.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FirebaseServicesTest {

    private val repository = (RuntimeEnvironment.getApplication() as App).injector.proxyRepository

    private fun deliver(intent: Intent) {
        // create() and then a single startCommand deliver exactly one message. startId 1 is the id
        // the service stops itself with.
        Robolectric.buildService(AppFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun pushedProxyIsSavedAndAMessageWithoutOneChangesNothing() {
        val before = repository.proxyConfig
        // Only a proxy extra counts. An unrelated key with a valid link must leave the saved
        // config equal to the one read before.
        deliver(Intent().putExtra("promo", "https://t.me/proxy?server=new.example&port=443&secret=abc"))
        assertEquals(before, repository.proxyConfig)

        deliver(Intent().putExtra("proxy", "https://t.me/proxy?server=new.example&port=443&secret=abc"))
        assertEquals("new.example", repository.proxyConfig.server)
    }

    @Test
    fun tokenRefreshSubscribesGeneralAndOneRandomTopic() {
        Robolectric.buildService(AppFirebaseInstanceService::class.java, Intent()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()

        val logs = ShadowLog.getLogsForTag("FCM").map { it.msg }
        // The first FCM log line must report the new token as one non-blank word after the prefix.
        assertTrue(logs[0], logs[0].matches(Regex("Token refreshed\\. \\S+")))
        assertTrue(logs.toString(), "Subscribed to topic general." in logs)
        val random = logs.single { it.startsWith("Subscribed to topic random-") }
        // Exactly one random topic is subscribed. Its number, cut from between the prefix and the
        // final dot, must lie in 1 to 10.
        assertTrue(random, random.removeSurrounding("Subscribed to topic random-", ".").toInt() in 1..10)
    }
}
