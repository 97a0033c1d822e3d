/*
 * On start, the application saves one randomly chosen default proxy config into the repository,
 * but only when no config has been saved yet.
 */
package com.torrara.teleproxy

import android.app.Application
import com.torrara.teleproxy.di.Injector
import com.torrara.teleproxy.mtproxy.Config
import com.torrara.teleproxy.mtproxy.ProxyConfig
import java.util.Random

class App : Application() {

    val injector: Injector by lazy {
        Injector.create(this)
    }

    override fun onCreate() {
        super.onCreate()

        loadDefaultProxyConfig()
    }

    private fun loadDefaultProxyConfig() {
        if (injector.proxyRepository.proxyConfig != ProxyConfig.UNKNOWN) {
            return
        }

        // nextInt(size) yields 0 to size-1, so with three defaults the index is 0, 1 or 2; an
        // empty list would throw here.
        val randomIndex = Random().nextInt(Config.DEFAULT_PROXIES.size)
        val proxyConfig = Config.DEFAULT_PROXIES[randomIndex]

        injector.proxyRepository.saveProxyConfig(proxyConfig)
    }
}
