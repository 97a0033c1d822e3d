/*
 * Holds the context for the other modules. Construction throws IllegalStateException unless it is
 * given the Application itself, so no shorter-lived context is kept.
 */
package com.torrara.teleproxy.di

import android.app.Application
import android.content.Context

/**
 * Module for the application context
 */
interface ContextModule {

  /**
   * Application context
   */
  val appContext: Context

  class Impl(context: Context) : ContextModule {

    init {
      if (context !is Application) {
        throw IllegalStateException("Context must be an application context.")
      }
    }

    override val appContext: Context by lazy { context }

  }
}
