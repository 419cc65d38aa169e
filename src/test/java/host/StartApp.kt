package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Host part, the start command: the stub server up and the app pointed at it, the app runs as
 * Android would run it. It starts the launcher activity, or the one that -Dstart.activity names with
 * the extras of -Dstart.extras=key=value,... (text; key:int=N for an Int, key:boolean=true for a
 * Boolean), lets the main looper run for -Dstart.seconds (6 by default), following the activities
 * the app starts, and draws each activity and each dialog it shows to target/screens/. Not a test:
 * `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
class StartApp {
    /**
     * The folder is emptied each run, so only this run's screens are listed.
     */
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shots = 0

    private fun draw(view: View, name: String) {
        // Bitmap.createBitmap throws for a zero width or height, so a view not yet laid out is
        // skipped.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The two-digit counter keeps files in shot order. The third shot of MainActivity is
        // 03-MainActivity.png.
        File(screens, "%02d-%s.png".format(++shots, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun start() {
        // Reading the server starts it and sets the properties before the app is built.
        TestHost.server
        TestHost.mediaPlays()
        val app = RuntimeEnvironment.getApplication()
        var next: Intent? = System.getProperty("start.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Entries without '=' are dropped. The limit of 2 keeps any further '=' in the value, so
        // "id:int=3" puts the Int 3 under "id". Extras with no activity to start throw.
        System.getProperty("start.extras")?.split(',')?.filter { '=' in it }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                key.endsWith(":int") -> next!!.putExtra(key.removeSuffix(":int"), value.toInt())
                key.endsWith(":boolean") -> next!!.putExtra(key.removeSuffix(":boolean"), value.toBoolean())
                else -> next!!.putExtra(key, value)
            }
        }
        val drawn = mutableSetOf<Any>()
        var current: Activity? = null
        var shownFor = 0
        // Each tick is 100 ms, so the default 6 seconds gives 60 ticks.
        repeat((System.getProperty("start.seconds") ?: "6").toInt() * 10) {
            next?.let { intent ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                current = Robolectric.buildActivity(type, intent).setup().get()
                shownFor = 0
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // An activity is drawn once, a second (10 ticks) after it starts, so it can lay out
            // and load first. An activity left earlier is never drawn.
            if (++shownFor == 10 && drawn.add(current!!)) draw(current!!.window.decorView, current!!.javaClass.simpleName)
            ShadowDialog.getShownDialogs().filter { it.isShowing && drawn.add(it) }
                .forEach { draw(it.window!!.decorView, it.javaClass.simpleName) }
            // Only the app's own activities are followed, one started activity per tick. Others,
            // such as settings pages, are dropped.
            next = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        // The last activity is drawn again at the end, even if it was drawn before.
        current?.let { draw(it.window.decorView, it.javaClass.simpleName + "-end") }
        println("screens: " + screens.list()!!.sorted())
    }
}
