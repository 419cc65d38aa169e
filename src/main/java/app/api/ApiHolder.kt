/*
 * Creates the PetApi service for serviceType on the first getApi call and reuses it, adding
 * CookieHolder's cookie jar to the client builder.
 */
package app.api

import okhttp3.OkHttpClient

class ApiHolder(serviceType: Int) : ApiClient() {
    
    @JvmField
    val apiLazy = lazy { createService(PetApi::class.java, serviceType) }

    override fun configureClient(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieHolder.cookieJar)
    }

    fun getApi(): PetApi {
        return apiLazy.value
    }
}
