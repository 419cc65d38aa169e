package app.cache.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.dalvador.app.CallShowApplication

object AppInfo {
    fun versionName(): String {
        val context = CallShowApplication.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}

/** The install channel, from the manifest's UMENG_CHANNEL meta-data. */
object ChannelUtil {
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
}

object DeviceInfo {
    fun getManufacturer(): String = Build.MANUFACTURER
}
