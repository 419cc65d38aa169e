package host

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import com.dalvador.app.CallShowApplication
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Host part, where the JVM differs from a device: /proc/self/cmdline names java rather than the
 * app's process, whose main one is named after the package; and the manifest's content providers
 * start before the application's onCreate.
 */
@Implements(CallShowApplication::class)
class ShadowCallShowApplication : ShadowApplication() {
    @RealObject
    private lateinit var app: CallShowApplication

    /**
     * The app then always takes itself to be in its main process.
     */
    @Implementation
    fun readProcessName(context: Context): String = context.packageName

    @Implementation
    fun onCreate() {
        // Each provider is started by class name before the real onCreate runs, as on a device. A
        // provider class that cannot be found throws here.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        // @Direct runs the real onCreate rather than this shadow method again, which would
        // recurse.
        reflector(Real::class.java, app).onCreate()
    }

    @ForType(CallShowApplication::class)
    interface Real {
        @Direct
        fun onCreate()
    }
}
