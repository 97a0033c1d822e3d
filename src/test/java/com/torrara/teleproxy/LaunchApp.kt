/*
 * Runs the app under Robolectric the way the launcher would, going from the launcher intent
 * through the splash screen to the main screen. The start helper builds whichever activity an
 * intent names, so the test follows the splash screen's own started intent and never names
 * MainActivity itself. The main looper is driven by hand between steps, so posted work runs at
 * known points before each check.
 */
package com.torrara.teleproxy

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app's start: plays Android's part, launching the manifest's launcher activity (with the
 * "proxy" system property as its "proxy" extra, as a tapped push notification hands one over),
 * then prints what the main screen shows and writes it to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    /**
     * Loads the activity class by name from the intent's component, since a launch intent carries
     * only a class name. setup() takes the activity to resumed, so its views are laid out.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher entry decides the first activity. The !! fails the test when no
        // launcher entry is declared.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        System.getProperty("proxy")?.let { launcher.putExtra("proxy", it) }
        val splash = start(launcher)
        // Advances the looper clock by 1.5 s so work posted with up to that delay runs. The check
        // then requires the splash screen to have finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        check(splash.isFinishing)

        // The main screen is built from the intent the splash screen started, so it receives
        // whatever extras the splash passed on.
        val main = start(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        for (id in listOf(R.id.serverEdit, R.id.portEdit, R.id.secretEdit, R.id.textUpdateTime)) {
            println(app.resources.getResourceEntryName(id) + ": " + main.findViewById<TextView>(id).text)
        }
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let { dialog ->
            val items = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it) }
            // The title is looked up by its appcompat id because the dialog is the support-library
            // AlertDialog. A missing title prints as the text null.
            println(dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)?.text.toString() + " " + items)
        }

        val decor = main.window.decorView
        // setup() has measured the decor view, so its size gives the bitmap's size. NATIVE
        // graphics mode lets draw fill in real pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // mkdirs creates the folder when it is absent. The path is relative to the test's working
        // directory.
        val file = File("target/screenshots/main.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
