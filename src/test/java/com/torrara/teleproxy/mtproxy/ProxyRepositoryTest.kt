/*
 * Tests ProxyConfig.parse and ProxyRepository.saveProxyConfig against a separate preferences file
 * named test. The repository is built directly on that file rather than taken from the app, so
 * preferences.all shows exactly the keys a save wrote.
 */
package com.torrara.teleproxy.mtproxy

import android.content.Context
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProxyRepositoryTest {

    private val link = "https://t.me/proxy?server=new.example&port=443&secret=abc"
    private val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)
    private val repository = ProxyRepository(preferences)

    @Test
    fun parseNeedsServerSecretAndNumericPort() {
        // A link missing the server or secret, or with a non-numeric port, must parse to
        // ProxyConfig.UNKNOWN. Each link is its own failure message.
        listOf(
                "https://t.me/proxy?port=443&secret=abc",
                "https://t.me/proxy?server=new.example&port=443",
                "https://t.me/proxy?server=new.example&port=abc&secret=abc"
        ).forEach { assertEquals(it, ProxyConfig.UNKNOWN, ProxyConfig.parse(Uri.parse(it))) }

        assertEquals(ProxyConfig("new.example", 443, "abc", link), ProxyConfig.parse(Uri.parse(link)))
    }

    @Test
    fun saveWritesOnlyANewParsableLinkWithItsTimestamp() {
        // Null, blank and unparsable input must each write nothing at all.
        listOf(null, " ", "https://t.me/proxy?server=new.example").forEach(repository::saveProxyConfig)
        assertTrue(preferences.all.isEmpty())

        repository.saveProxyConfig(link)
        val saved = repository.timestamp
        assertEquals(mapOf("key_config_raw" to link, "key_timestamp" to saved), preferences.all)

        // Two minutes of looper time pass before the same link is saved again. The test expects
        // the stored timestamp to stay unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        repository.saveProxyConfig(link)
        assertEquals(saved, repository.timestamp)
    }
}
