/*
 * Shared base for activities that lazily takes the proxy repository and preferences from the App's
 * injector and clears pending main-thread work and any open dialog on destroy.
 */
package com.torrara.teleproxy

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.torrara.teleproxy.mtproxy.ProxyRepository

open class BaseActivity : AppCompatActivity() {

    protected var currentDialog: AlertDialog? = null

    protected val proxyRepository: ProxyRepository by lazy {
        (applicationContext as App).injector.proxyRepository
    }

    protected val preferences: SharedPreferences by lazy {
        (applicationContext as App).injector.preferences
    }

    protected val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun onDestroy() {
        // A null token removes every posted callback and message, so none runs after the activity
        // is gone; dismissing the dialog keeps its window from leaking.
        uiHandler.removeCallbacksAndMessages(null)
        currentDialog?.dismiss()

        super.onDestroy()
    }

}
