package app.api

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the common parameters to the query of every request. */
class CommonParamsInterceptor(private val params: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.newBuilder()
        params.forEach { (key, value) -> url.addQueryParameter(key, value.toString()) }
        return chain.proceed(chain.request().newBuilder().url(url.build()).build())
    }
}
