/*
 * Turns exceptions from suspending API calls into UpdateResult.Error values, and reports whether
 * the active network uses a common transport.
 */
package app.cache.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.mivalio.model.UpdateResult
import com.dalvador.app.CallShowApplication

suspend fun <T>safeApiCall(apiCall: suspend () -> UpdateResult<T>): UpdateResult<T> {
    return try {
        apiCall.invoke()
    }
    catch (throwable: Exception) {
        UpdateResult.Error(throwable)
    }
}

object NetworkUtils {
    fun isNetworkAvailable(): Boolean {
        val ctx = CallShowApplication.getContext()
        val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false

        // From API 23 the active network only needs a Wi-Fi, cellular or Ethernet transport;
        // internet access itself is not verified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return true
            }
        }
        else {
            // On older releases only Wi-Fi and mobile types count, so Ethernet returns false here.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE)) {
                return true
            }
        }

        return false
    }
}
