/*
 * Wires the modules by hand: context feeds storage, storage feeds the repository module, and Impl
 * delegates the properties of both interfaces to them. create must get the Application, since
 * ContextModule throws otherwise.
 */
package com.torrara.teleproxy.di

import android.content.Context

interface Injector : RepositoryModule, StorageModule {

  class Impl(
      repositoryModule: RepositoryModule,
      storageModule: StorageModule
  ) : Injector,
      RepositoryModule by repositoryModule,
      StorageModule by storageModule

  companion object {

    /**
     * Create a new instance of [Injector]
     */
    fun create(context: Context): Injector {
      val contextModule = ContextModule.Impl(context = context)
      val storageModule = StorageModule.Impl(contextModule = contextModule)
      val repositoryModule = RepositoryModule.Impl(storageModule = storageModule)
      return Impl(repositoryModule, storageModule)
    }

  }

}
