/*
 * Builds OkHttp clients and Retrofit services for the app's HTTP APIs. createService calls
 * createClient, which chains a common-parameters interceptor, basic logging and a body-buffering
 * interceptor, sets 5-second timeouts, and then hands the builder to the subclass through
 * configureClient before building it.
 */
package app.api

import android.annotation.SuppressLint
import app.cache.util.AgreementPrefs
import app.cache.util.AppInfo
import app.cache.util.DeviceInfo
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Response

abstract class ApiClient {

    @SuppressLint("BinaryOperationInTimber")
    private val timingInterceptor = object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val t1 = System.nanoTime()
            val response = chain.proceed(chain.request())
            val t2 = System.nanoTime()
            val responseBody = response.body
            val contentType = responseBody?.contentType()
            val responseBodyString = response.body?.string()
            return response.newBuilder()
                .body(
                    responseBodyString?.toResponseBody(contentType)
                )
                .build()
        }
    }

    fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val logInterceptor = okhttp3.logging.HttpLoggingInterceptor().apply {
            level = okhttp3.logging.HttpLoggingInterceptor.Level.BASIC
        }
        // Application interceptors run in the order they are added, so logging and body buffering
        // see the request after the common-parameters interceptor.
        builder.addInterceptor(CommonParamsInterceptor(commonParams))
        builder.addInterceptor(logInterceptor)
        builder.addInterceptor(timingInterceptor)
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        // Runs after the defaults are set, so a subclass can change the timeouts or add
        // interceptors that run after these three.
        configureClient(builder)
        return builder.build()
    }

    /**
     * Builds a new OkHttpClient on every call and parses bodies with Gson; host is a HostUrls type
     * such as HOST_BVA.
     */
    fun <S> createService(serviceClass: Class<S>, host: Int): S {
        return Retrofit.Builder()
            .client(createClient())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .baseUrl(HostUrls.getBaseUrl(host))
            .build()
            .create(serviceClass)
    }

    /**
     * Recomputed on every read, but createClient reads it only once per client, so the reqtime
     * handed to the interceptor is the client's build time.
     */
    open val commonParams: Map<String, Any>
        get() {
            val map: MutableMap<String, Any> = HashMap()
            val brand = DeviceInfo.getManufacturer().lowercase(Locale.getDefault())
            val reqtime = System.currentTimeMillis()
            val reqAppSource = "ylldx"
            // Strips the dots and parses the rest, so version name 1.2.3 gives 123, and any
            // leftover non-digit throws NumberFormatException.
            val appver = AppInfo.versionName().replace(".", "").toInt()
            val channel = AgreementPrefs.getString("cpt_chl") ?: ""
            map["brand"] = brand
            map["reqtime"] = reqtime
            map["reqAppSource"] = reqAppSource
            map["appver"] = appver
            map["reqimei"] = ""
            map["channel"] = channel
            return map
        }

    abstract fun configureClient(builder: OkHttpClient.Builder)
}
