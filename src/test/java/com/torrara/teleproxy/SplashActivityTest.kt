/*
 * Checks the splash screen's two steps. During setup it saves the proxy extra into the app's
 * repository and starts nothing. Once the looper clock moves on, it starts MainActivity with the
 * same extra and finishes itself.
 */
package com.torrara.teleproxy

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun splashSavesTheProxyThenOpensTheMainScreenWithIt() {
        val app = RuntimeEnvironment.getApplication() as App
        val link = "https://t.me/proxy?server=new.example&port=443&secret=abc"
        val intent = Intent(app, SplashActivity::class.java).putExtra("proxy", link)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

        assertEquals(link, app.injector.proxyRepository.proxyConfig.rawUrl)
        // Nothing may be started directly after setup, because the hand-over waits on posted work.
        assertNull(shadowOf(splash).nextStartedActivity)

        // Advances the looper clock by 1.5 s so that work posted with up to that delay runs. Only
        // then is the started intent read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals(link, started.getStringExtra("proxy"))
        assertTrue(splash.isFinishing)
    }
}
