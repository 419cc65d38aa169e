// Part of the PersistentCookieJar replacement: one cookie per name, domain and path.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    val cookies = mutableListOf<Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        // Cookies that differ only in secure or host-only count as one here. The library's cache
        // keeps them apart.
        newCookies.forEach { new ->
            cookies.removeAll { it.name == new.name && it.domain == new.domain && it.path == new.path }
            cookies.add(new)
        }
    }
}
