/*
 * Two Context helpers: a check for whether an app package is installed, and a plain-text copy to
 * the system clipboard.
 */
package com.torrara.teleproxy.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager

fun isPackageAvailable(context: Context, packageName: String): Boolean {
    return try {
        // getPackageInfo throws NameNotFoundException for an absent package, so reaching the next
        // line means the package is installed.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun Context.copyToClipboard(label: String, text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}
