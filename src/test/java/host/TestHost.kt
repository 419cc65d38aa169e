package host

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer

/** Test helpers: the stub server that the app is pointed at, and waits on the main looper. */
object TestHost {
    /**
     * The lazy block starts one server per JVM, on a free port.
     */
    val server: StubServer by lazy {
        StubServer().start().also {
            System.setProperty("callshow.host", it.baseUrl)
            // KeyInfro hands this non-empty key to both of its callbacks.
            System.setProperty("ny.key", "test-key")
        }
    }

    /** Runs the main looper until the condition holds, while other threads answer. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        // The timeout is wall-clock time. A condition that already holds returns at once without
        // idling.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Idling runs what other threads posted to the main looper. The sleep gives those
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Lets every media file play for a second. */
    fun mediaPlays() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
}

/** Gives the app the four grants the call show needs: default phone app, overlay, settings and phone permissions. */
fun grantCallShow() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    // Being the default dialer is what the replace-call-interface row checks.
    shadowOf(app.getSystemService(android.telecom.TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
    org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
    // WRITE_SETTINGS is not among these, so it stays as each test left it.
    shadowOf(app).grantPermissions(
        android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE,
        android.Manifest.permission.ANSWER_PHONE_CALLS
    )
}

/** Takes the device off the network: no active network, so no capabilities. The answer puts it back. */
fun goOffline(): () -> Unit {
    val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
    // The old info is kept so the returned function can restore it. Calling that function twice
    // does no harm.
    val network = connectivity.activeNetworkInfo
    shadowOf(connectivity).setActiveNetworkInfo(null)
    return { shadowOf(connectivity).setActiveNetworkInfo(network) }
}

/** The media framework finds a sound track in the video at this path. */
fun videoHasSound(path: String) = org.robolectric.shadows.ShadowMediaExtractor.addTrack(
    org.robolectric.shadows.util.DataSource.toDataSource(path),
    android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), ByteArray(2048)
)

/** The messages posted on the EventBus while it is registered. */
class PostedMessages {
    val messages = mutableListOf<String>()

    @org.greenrobot.eventbus.Subscribe
    fun on(event: com.mivalio.model.EventMessage) {
        // Messages are kept in posting order.
        messages += event.message
    }

    // The instance is returned, so PostedMessages().register() can be written in one expression.
    fun register() = apply { org.greenrobot.eventbus.EventBus.getDefault().register(this) }

    // The default EventBus is shared, so an instance left registered keeps collecting in later
    // tests.
    fun unregister() = org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
}
