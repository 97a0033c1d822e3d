/*
 * Supplies the private "proxy_preferences" SharedPreferences file, opened lazily on first access
 * and then reused by this module instance.
 */
package com.torrara.teleproxy.di

import android.content.Context
import android.content.SharedPreferences

interface StorageModule {

  /**
   * [SharedPreferences]
   */
  val preferences: SharedPreferences

  class Impl(contextModule: ContextModule) : StorageModule {

    override val preferences: SharedPreferences by lazy {
      contextModule.appContext.getSharedPreferences("proxy_preferences", Context.MODE_PRIVATE)
    }
  }

}
