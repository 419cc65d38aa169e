/*
 * Holds a single process-wide cookie jar that caches cookies in memory and persists them to
 * SharedPreferences, created on first access using the application context.
 */
package app.api

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.dalvador.app.CallShowApplication

object CookieHolder {

    val persistor = SharedPrefsCookiePersistor(CallShowApplication.getContext())
    val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)

}
