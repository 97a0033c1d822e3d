/*
 * Feeds the UI the proxy configuration, its timestamp and one-off messages, all read from the
 * injected repository into LiveData. inject must run before any other call, because the repository
 * field is lateinit. Once observeProxyConfig registers this as a preferences listener, each write
 * to the raw config key refreshes both values and emits a message, until onCleared unregisters it.
 */
package com.torrara.teleproxy

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.SharedPreferences
import android.support.annotation.StringRes
import com.torrara.teleproxy.mtproxy.ProxyConfig
import com.torrara.teleproxy.mtproxy.ProxyRepository
import com.torrara.teleproxy.utilities.SingleLiveEvent

class MainViewModel : ViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

  private lateinit var proxyRepository: ProxyRepository

  private val proxyConfig: MutableLiveData<ProxyConfig>
      by lazy { MutableLiveData<ProxyConfig>() }

  /**
   * Latest configuration timestamp
   */
  private val proxyTimestamp: MutableLiveData<Long>
      by lazy { MutableLiveData<Long>() }

  private val userMessage: MutableLiveData<Int>
      by lazy { SingleLiveEvent<Int>() }

  fun inject(proxyRepository: ProxyRepository) {
    this.proxyRepository = proxyRepository
  }

  /**
   * Values are assigned with setValue, so this must be called on the main thread.
   */
  fun observeProxyConfig(): LiveData<ProxyConfig> {
    proxyRepository
        .preferences
        .registerOnSharedPreferenceChangeListener(this)
    postLatestConfig()
    return proxyConfig
  }

  fun observeProxyTimestamp(): LiveData<Long> {
    postTimestamp()
    return proxyTimestamp
  }

  fun observeUserMessage(): MutableLiveData<Int> {
    return userMessage
  }


  /**
   * Other keys are ignored. The message is emitted after both values, so observers already hold
   * fresh data when it arrives.
   */
  override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String) {
    when (key) {
      "key_config_raw" -> {
        postLatestConfig()
        postTimestamp()
        postMessage(R.string.proxy_updated)
      }
    }
  }

  private fun postLatestConfig() {
    proxyConfig.value = proxyRepository.proxyConfig
  }

  private fun postTimestamp() {
    proxyTimestamp.value = proxyRepository.timestamp
  }

  private fun postMessage(@StringRes messageResId: Int) {
    userMessage.value = messageResId
  }

  override fun onCleared() {
    proxyRepository
        .preferences
        .unregisterOnSharedPreferenceChangeListener(this)
    super.onCleared()
  }

}
