/*
 * Robolectric tests of the main screen, using the ProxyRepository taken from the application's
 * injector. Each test writes a link or raw preference values, launches MainActivity with setup(),
 * and then reads the edit fields, the snackbar, started intents, the clipboard or the dialog.
 * Because the repository is shared with the app, whatever a test stores before launch() is what
 * the screen loads. Posted work such as a snackbar is only visible after snackbar() idles the main
 * looper.
 */
package com.torrara.teleproxy

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.torrara.teleproxy.mtproxy.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A parsable link with all three fields. The tests expect server new.example, port 443 and
     * secret abc from it on screen.
     */
    private val link = "https://t.me/proxy?server=new.example&port=443&secret=abc"
    /**
     * This is the same application and repository that MainActivity reads, so a write here changes
     * what a later launch shows.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val repository = app.injector.proxyRepository

    /**
     * Returns the controller rather than the activity so that a test can recreate the activity or
     * read it after a later save.
     */
    private fun launch(): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Idles the main looper first, so a snackbar posted by a click is already on screen. Returns
     * null when no snackbar view exists.
     */
    private fun snackbar(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()
    }

    @Test
    fun firstLaunchSavesADefaultProxyAndKeepsASavedOne() {
        // The app's start has already stored one of Config.DEFAULT_PROXIES, since nothing had been
        // saved before.
        assertTrue(repository.proxyConfig.rawUrl in Config.DEFAULT_PROXIES)

        repository.saveProxyConfig(link)
        // Running onCreate again while a link is saved must leave that link in place rather than
        // overwrite it with a default.
        app.onCreate()
        assertEquals(link, repository.proxyConfig.rawUrl)
    }

    @Test
    fun showsTheSavedProxy() {
        repository.saveProxyConfig(link)
        val activity = launch().get()

        assertEquals("new.example", text(activity, R.id.serverEdit))
        assertEquals("443", text(activity, R.id.portEdit))
        assertEquals("abc", text(activity, R.id.secretEdit))
        assertEquals(activity.getString(R.string.proxy_timestamp_less_minute), text(activity, R.id.textUpdateTime))
    }

    @Test
    fun anUnparsableSavedLinkEmptiesAndDisablesTheScreen() {
        // Writes a link without port or secret straight under the preference key. saveProxyConfig
        // would refuse such a link, as ProxyRepositoryTest shows.
        repository.preferences.edit().putString("key_config_raw", "https://t.me/proxy?server=new.example").commit()
        val activity = launch().get()

        assertEquals("", text(activity, R.id.serverEdit))
        assertFalse(activity.findViewById<View>(R.id.serverEdit).isEnabled)
        assertFalse(activity.findViewById<View>(R.id.applyProxyButton).isClickable)
    }

    @Test
    fun updateTimeTextWaitsWithoutATimestampAndGivesTheDateOfAnOldOne() {
        // With no timestamp stored, the screen asks the user to wait. A fixed old timestamp must
        // then appear as a weekday and date, not as a relative age.
        repository.preferences.edit().remove("key_timestamp").commit()
        assertEquals(app.getString(R.string.proxy_waiting), text(launch().get(), R.id.textUpdateTime))

        repository.preferences.edit().putLong("key_timestamp", 1500026400000).commit()
        assertEquals("Updated on Friday, July 14, 2017", text(launch().get(), R.id.textUpdateTime))
    }

    @Test
    fun aProxySavedWhileOpenReplacesTheShownOneWithOneSnackbar() {
        // Starts from an old timestamp, so the less-than-a-minute text afterwards proves that the
        // save restamped and reached the open screen.
        repository.preferences.edit().putLong("key_timestamp", 1500026400000).commit()
        val controller = launch()
        // The save happens after the activity is resumed, so the new proxy must arrive through
        // observation and not through loading at create.
        repository.saveProxyConfig(link)
        val activity = controller.get()

        assertEquals("new.example", text(activity, R.id.serverEdit))
        assertEquals(activity.getString(R.string.proxy_timestamp_less_minute), text(activity, R.id.textUpdateTime))
        assertEquals(activity.getString(R.string.proxy_updated), snackbar(activity))

        // The recreated activity observes again, but the event that was already handed over must
        // not bring back the snackbar.
        controller.recreate()
        assertNull(snackbar(controller.get()))
    }

    @Test
    fun applyNeedsTelegramAndOpensTheLinkInIt() {
        val activity = launch().get()
        // No Telegram package exists at first, so apply must only show the error and start
        // nothing.
        click(activity, R.id.applyProxyButton)
        assertEquals(activity.getString(R.string.error_telegram_not_installed), snackbar(activity))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Registers the package with the shadow package manager, so a lookup for it now succeeds.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.telegram.messenger" })
        click(activity, R.id.applyProxyButton)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("org.telegram.messenger", intent.`package`)
        // The view intent must be aimed at that package and carry the saved raw link as its data.
        assertEquals(repository.proxyConfig.rawUrl, intent.dataString)
    }

    @Test
    fun shareSendsTheProxyAsText() {
        repository.saveProxyConfig(link)
        val activity = launch().get()
        click(activity, R.id.shareProxyButton)

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text only needs to contain each field and the whole link. The text is passed
        // as the message, so a failure prints it.
        listOf("new.example", "443", "abc", link).forEach { assertTrue(text, it in text) }
    }

    @Test
    fun copyButtonsPutEachFieldOnTheClipboard() {
        repository.saveProxyConfig(link)
        val activity = launch().get()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)

        listOf(
                Triple(R.id.copyServerButton, "Server", "new.example"),
                Triple(R.id.copyPortButton, "Port", "443"),
                Triple(R.id.copySecretButton, "Secret", "abc")
        ).forEach { (button, name, value) ->
            click(activity, button)
            // Each click must replace the clip's first item with that field's value and show a
            // snackbar naming the field.
            assertEquals(value, clipboard.primaryClip!!.getItemAt(0).text)
            assertEquals(activity.getString(R.string.copied_to_clipboard, name), snackbar(activity))
        }
    }

    @Test
    fun ageQuestionSubscribesThePickedGroupAndIsNotAskedAgain() {
        // On a first launch with no stored answer, a non-cancelable list of five age choices
        // appears.
        launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        val list = dialog.listView
        assertEquals(5, list.adapter.count)

        // Index 1 picks the second choice. Idling the looper lets posted work finish before the
        // FCM log is read.
        list.performItemClick(list.adapter.getView(1, null, list), 1, list.adapter.getItemId(1))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("FCM").any { it.msg == "Subscribed to topic age-20-29." })

        // On a second launch the stored answer is found, so the latest dialog, whether it is the
        // dismissed first one or any newer one, must not be showing.
        launch()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
