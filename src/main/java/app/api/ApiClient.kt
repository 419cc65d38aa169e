package app.api

import android.annotation.SuppressLint
import app.cache.util.AgreementPrefs
import app.cache.util.AppInfo
import app.cache.util.DeviceInfo
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import ru3185u3185u419hyoku318ad.tu255eu317bu3187u317e
import sju25bu3bduu3187u41bu418u317c.u317dku4240u317e
import sju25bu3bduu3187u41bu418u317c.u3183mu318acu41bu418k
import sju25bu3bduu3187u41bu418u317c.u317eu317bu317ejxu3188b.Companion.Ф0pㆊo
import sju25bu3bduu3187u41bu418u317c.bu4240jvqu419ku2b0ku4240

/**
 * Base for service clients: subclasses add their own settings in configureClient.
 */
abstract class ApiClient {

    @SuppressLint("BinaryOperationInTimber")
    private val timingInterceptor = object : u317dku4240u317e {
        @Throws(IOException::class)
        override fun intercept(chain: u317dku4240u317e.u4240pu318ao): bu4240jvqu419ku2b0ku4240 {
            val request = chain.saɥɛsb()
            val t1 = System.nanoTime()
            val response = chain.Ф0pㆊo(chain.saɥɛsb())
            val t2 = System.nanoTime()
            val responseBody = response.saɥɛsb()
            val contentType = responseBody?.contentType()
            val responseBodyString = response.saɥɛsb()?.string()
            return response.slmqㆉvㆄ()
                .saɥɛsb(
                    responseBodyString?.Ф0pㆊo(contentType)
                )
                .jɛcoЙlЁvㅻ()
        }
    }

    /**
     * Interceptors run in the order added: common params first, then logging, then timing. Both
     * timeouts are 5 seconds.
     */
    fun createClient(): u3183mu318acu41bu418k {
        val builder = u3183mu318acu41bu418k.u4240pu318ao()
        val logInterceptor = sju25bu3bduu3187u41bu418u317c.u41au417ptu255u4240xu317bu317cvtu255.u4240pu318ao().apply {
            saɥɛsb(sju25bu3bduu3187u41bu418u317c.u41au417ptu255u4240xu317bu317cvtu255.u4240pu318ao.u4240pu318ao_2.BASIC)
        }
        // commonParams is read once here, so reqtime is fixed when the client is built, not per
        // request.
        builder.Ф0pㆊo(CommonParamsInterceptor(commonParams))
        builder.Ф0pㆊo(logInterceptor)
        builder.Ф0pㆊo(timingInterceptor)
        builder.ㅻlnyЖКЗЙs(5, TimeUnit.SECONDS)
        builder.КЗptɕФ0xㅻㅼvtɕ(5, TimeUnit.SECONDS)
        builder.ξOpriㅽjɛξOㆃdㅼ(true)
        // Runs last so a subclass can override any setting above.
        configureClient(builder)
        return builder.jɛcoЙlЁvㅻ()
    }

    /**
     * host must be one of the HostUrls type values, or getBaseUrl throws.
     */
    fun <S> createService(serviceClass: Class<S>, host: Int): S {
        return tu255eu317bu3187u317e.sau265u25bsb_2()
            .Ф0odㆇㆄЙㆆνuㆃㅽ(createClient())
            .Ф0pㆊo(ru3185u3185u419hyoku318ad.u317dku4240u317e.u4240pu318ao.u4240pu318ao.Ф0odㆇㆄЙㆆνuㆃㅽ())
            .saɥɛsb(HostUrls.getBaseUrl(host))
            .ㆆㆆognКЗ()
            .saɥɛsb(serviceClass)
    }

    /**
     * Built fresh on each read. appver drops the dots and parses the rest as an int, e.g. "1.2.3"
     * gives 123; a version name with other non-digits makes toInt throw. channel falls back to an
     * empty string when nothing is stored.
     */
    open val commonParams: Map<String, Any>
        get() {
            val map: MutableMap<String, Any> = HashMap()
            val brand = DeviceInfo.getManufacturer().lowercase(Locale.getDefault())
            val reqtime = System.currentTimeMillis()
            val reqAppSource = "ylldx"
            val appver = AppInfo.getAppVersionName().replace(".", "").toInt()
            val channel = AgreementPrefs.getString("cpt_chl") ?: ""
            map["brand"] = brand
            map["reqtime"] = reqtime
            map["reqAppSource"] = reqAppSource
            map["appver"] = appver
            map["reqimei"] = ""
            map["channel"] = channel
            return map
        }

    abstract fun configureClient(ignoreLog: u3183mu318acu41bu418k.u4240pu318ao?)
}
