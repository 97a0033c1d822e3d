/*
 * Lists built-in proxy links in the t.me/proxy form, carrying server, port and secret query
 * parameters, which is the form ProxyConfig.parse reads.
 */
package com.torrara.teleproxy.mtproxy

object Config {
    /**
     * Each entry needs all three query parameters and a numeric port, or ProxyConfig.parse returns
     * UNKNOWN for it.
     */
    val DEFAULT_PROXIES = arrayOf(
            "https://t.me/proxy?server=proxy1.example&port=2436&secret=PROXY_SECRET_PLACEHOLDER",
            "https://t.me/proxy?server=proxy2.example&port=2436&secret=PROXY_SECRET_PLACEHOLDER",
            "https://t.me/proxy?server=proxy3.example&port=2436&secret=PROXY_SECRET_PLACEHOLDER",
            "https://t.me/proxy?server=proxy4.example&port=2436&secret=PROXY_SECRET_PLACEHOLDER",
            "https://t.me/proxy?server=proxy5.example&port=2436&secret=PROXY_SECRET_PLACEHOLDER",
            "https://t.me/proxy?server=proxy6.example&port=2436&secret=PROXY_SECRET_PLACEHOLDER",
            "https://t.me/proxy?server=proxy7.example&port=2436&secret=PROXY_SECRET_PLACEHOLDER"
    )
}
