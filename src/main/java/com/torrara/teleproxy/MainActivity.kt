/*
 * Shows the current proxy's server, port and secret, and lets the user open the proxy in Telegram,
 * share it, or copy each field. It also asks a one-time age question. onCreate inflates the
 * layout, binds MainViewModel to the repository, wires the buttons, then may show the dialog.
 * Three LiveData streams drive the screen: the config fills the fields and toggles the controls,
 * the timestamp sets the update text, and user messages raise a snackbar. Apply and share read the
 * latest config at click time.
 */
package com.torrara.teleproxy

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torrara.teleproxy.firebase.FcmTopics
import com.torrara.teleproxy.mtproxy.ProxyConfig
import com.torrara.teleproxy.utilities.copyToClipboard
import com.torrara.teleproxy.utilities.isPackageAvailable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {

    private lateinit var viewModel: MainViewModel

    /**
     * These are resolved lazily on first use, which comes after setContentView, so findViewById
     * finds the inflated views; enableButtons iterates these arrays.
     */
    private val buttons: Array<Button> by lazy {
        arrayOf(
                findViewById<Button>(R.id.applyProxyButton),
                findViewById<Button>(R.id.shareProxyButton),
                findViewById<Button>(R.id.copyServerButton),
                findViewById<Button>(R.id.copyPortButton),
                findViewById<Button>(R.id.copySecretButton)
        )
    }

    private val fields: Array<TextInputEditText> by lazy {
        arrayOf(
                findViewById<TextInputEditText>(R.id.serverEdit),
                findViewById<TextInputEditText>(R.id.portEdit),
                findViewById<TextInputEditText>(R.id.secretEdit)
        )
    }

    /**
     * Uses the full date style in English whatever the device locale; it is only used for
     * timestamps older than a minute.
     */
    private val dateFormat: DateFormat by lazy {
        SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL, Locale.ENGLISH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupViewModel()
        setupClickListeners()

        showAgeQuestionDialog()
    }

    private fun setupClickListeners() {
        findViewById<Button>(R.id.applyProxyButton).setOnClickListener { applyProxyToTelegram() }

        findViewById<Button>(R.id.shareProxyButton).setOnClickListener { shareProxyWithFriends() }

        findViewById<Button>(R.id.copyServerButton).setOnClickListener {
            copyToClipboard("Server", findViewById<TextInputEditText>(R.id.serverEdit))
        }

        findViewById<Button>(R.id.copyPortButton).setOnClickListener {
            copyToClipboard("Port", findViewById<TextInputEditText>(R.id.portEdit))
        }

        findViewById<Button>(R.id.copySecretButton).setOnClickListener {
            copyToClipboard("Secret", findViewById<TextInputEditText>(R.id.secretEdit))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupViewModel() {
        // ViewModelProviders returns the same view model across configuration changes, so inject
        // is called again on each recreation with this activity's repository.
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
                .apply { inject(proxyRepository) }

        viewModel.observeProxyConfig().observe(this, Observer {
            it?.let(this::onNewProxyConfig)
        })

        viewModel.observeProxyTimestamp().observe(this, Observer {
            onNewProxyTimestamp(it)
        })

        viewModel.observeUserMessage().observe(this, Observer {
            onNewUserMessage(it)
        })
    }

    private fun onNewProxyConfig(proxyConfig: ProxyConfig) {
        // UNKNOWN means there is no proxy yet. The fields are blanked and the controls are
        // disabled, so nothing empty can be applied, shared or copied.
        if (proxyConfig == ProxyConfig.UNKNOWN) {
            findViewById<TextInputEditText>(R.id.serverEdit).setText("")
            findViewById<TextInputEditText>(R.id.portEdit).setText("")
            findViewById<TextInputEditText>(R.id.secretEdit).setText("")

            enableButtons(false)
        } else {
            findViewById<TextInputEditText>(R.id.serverEdit).setText(proxyConfig.server)
            findViewById<TextInputEditText>(R.id.portEdit).setText(proxyConfig.port.toString())
            findViewById<TextInputEditText>(R.id.secretEdit).setText(proxyConfig.secret)

            enableButtons(true)
        }
    }

    private fun onNewProxyTimestamp(timestamp: Long?) {
        // A missing or non-positive timestamp is treated as no update received yet.
        if (timestamp == null || timestamp <= 0) {
            findViewById<TextView>(R.id.textUpdateTime).text =
                    getString(R.string.proxy_waiting)
        } else {
            // For example, a timestamp 30,000 ms old gives 30000 < 60000 and shows the fixed
            // message, while one 90,000 ms old falls through to the formatted date.
            if (System.currentTimeMillis() - timestamp < TimeUnit.MINUTES.toMillis(1)) {
                findViewById<TextView>(R.id.textUpdateTime).text =
                        getString(R.string.proxy_timestamp_less_minute)
            } else {
                val date = Date(timestamp)
                findViewById<TextView>(R.id.textUpdateTime).text =
                        getString(R.string.proxy_timestamp, dateFormat.format(date))
            }
        }
    }

    private fun onNewUserMessage(@StringRes messageResId: Int?) {
        val rootLayout = findViewById<ConstraintLayout>(R.id.rootLayout)
        // The !! throws if the stream emits null. The OK action has an empty body and only
        // dismisses the indefinite snackbar.
        Snackbar.make(rootLayout, messageResId!!, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK") {}
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .show()
    }

    private fun applyProxyToTelegram() {
        // Without Telegram installed, the package-bound intent would have no handler, so a short
        // error is shown instead.
        if (!isPackageAvailable(this, "org.telegram.messenger")) {
            Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.rootLayout),
                    R.string.error_telegram_not_installed,
                    Snackbar.LENGTH_LONG
            ).show()

            return
        }

        // The value is read at click time; before the first emission it is null, which makes
        // rawUrl null as well.
        val proxyConfig = viewModel.observeProxyConfig().value
        val applyIntent = Intent(Intent.ACTION_VIEW).apply {
            setPackage("org.telegram.messenger")
            data = Uri.parse(proxyConfig?.rawUrl)
        }

        startActivity(applyIntent)
    }

    private fun shareProxyWithFriends() {
        val proxyConfig = viewModel.observeProxyConfig().value

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // A plain-text ACTION_SEND without a chooser hands the config, rendered by
            // toShareableString, to whichever app accepts text.
            putExtra(Intent.EXTRA_TEXT, proxyConfig?.toShareableString(applicationContext))
            type = "text/plain"
        }

        startActivity(shareIntent)
    }

    private fun showAgeQuestionDialog() {
        // The flag is only written once an item is picked, so the dialog reappears on every
        // creation until the user answers.
        if (preferences.getBoolean("key_age_selected", false)) {
            return
        }

        currentDialog = AlertDialog.Builder(this).apply {
            // The dialog is not cancelable, so back or an outside tap does not dismiss it; only
            // choosing an item closes it.
            setCancelable(false)
            setTitle(R.string.title_age_question)
            setItems(R.array.age) { _, index ->
                when (index) {
                    0 -> FcmTopics.subscribe(FcmTopics.TOPIC_AGE_UNDER_20)
                    1 -> FcmTopics.subscribe(FcmTopics.TOPIC_AGE_20_29)
                    2 -> FcmTopics.subscribe(FcmTopics.TOPIC_AGE_30_39)
                    3 -> FcmTopics.subscribe(FcmTopics.TOPIC_AGE_40_49)
                    4 -> FcmTopics.subscribe(FcmTopics.TOPIC_AGE_OVER_50)
                }

                preferences.edit().putBoolean("key_age_selected", true).apply()
            }
        }.show()
    }

    private fun copyToClipboard(name: String, field: EditText) {
        // Delegates to the utility overload that takes a label and text; name serves as both the
        // clipboard label and the argument of the confirmation message.
        copyToClipboard(name, field.text.toString())

        Snackbar.make(
                findViewById<ConstraintLayout>(R.id.rootLayout),
                getString(R.string.copied_to_clipboard, name),
                Snackbar.LENGTH_SHORT
        ).show()
    }

    private fun enableButtons(enable: Boolean) {
        buttons.forEach {
            it.isClickable = enable
            // Only clickability is turned off, not enabled state; half alpha is what marks the
            // buttons as inactive.
            it.alpha = if (enable) 1f else 0.5f
        }

        fields.forEach { it.isEnabled = enable }
    }

}
