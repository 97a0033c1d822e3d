/*
 * Provides one ProxyRepository per module instance, created lazily on first access from the
 * storage module's preferences.
 */
package com.torrara.teleproxy.di

import com.torrara.teleproxy.mtproxy.ProxyRepository

interface RepositoryModule {

  /**
   * [ProxyRepository]
   */
  val proxyRepository: ProxyRepository

  class Impl(storageModule: StorageModule) : RepositoryModule {

    override val proxyRepository: ProxyRepository
        by lazy { ProxyRepository(storageModule.preferences) }

  }

}
