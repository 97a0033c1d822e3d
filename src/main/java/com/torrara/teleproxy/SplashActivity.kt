/*
 * Shows a splash layout, then after 1.5 seconds opens the main screen and finishes. When launched
 * with a "proxy" string extra, it saves that value through the repository on every resume and also
 * forwards it to the main screen.
 */
package com.torrara.teleproxy

import android.content.Intent
import android.os.Bundle

class SplashActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    uiHandler.postDelayed({
      startActivity(createIntent())
      finish()
    }, 1500)
  }

  override fun onResume() {
    super.onResume()
    checkProxyIntent()
  }

  private fun createIntent(): Intent {
    val intent = Intent(this, MainActivity::class.java)
    val source = getIntent()
    if (source != null && source.hasExtra("proxy")) {
      intent.putExtra("proxy", source.getStringExtra("proxy"))
    }
    return intent
  }

  private fun checkProxyIntent() {
    val intent = getIntent()
    if (intent != null && intent.hasExtra("proxy")) {
      proxyRepository.saveProxyConfig(intent.getStringExtra("proxy"))
    }
  }

}
