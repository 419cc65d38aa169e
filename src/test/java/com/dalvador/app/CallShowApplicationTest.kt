/*
 * Tests the application object and the countdown-to-call flow it drives. Robolectric creates one
 * CallShowApplication per test. restart() terminates it and builds a second instance by hand with
 * the stored agreement flag set, to check what the app registers only after agreement. The timer
 * tests post TimerState events on the default EventBus and advance the main looper one second at a
 * time. They then read TimerStore for the current state and the application's shadow for started
 * activities. The last test sends the process to the background through ProcessLifecycleOwner and
 * then drives TimerService directly.
 */
package com.dalvador.app

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.agreement.AgreementStore
import app.cache.util.ActivityTracker
import app.cache.util.AgreementPrefs
import app.call.ui.setting.ForegroundEvent
import app.call.ui.setting.TimerState
import app.call.ui.setting.TimerStore
import com.telderix.ringstyle.IncomingCallActivity
import com.telderix.ringstyle.TimerService
import com.ui.viewmodel.UpdateViewModel
import com.yl.callshow.soundbyte.R
import host.TestHost
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallShowApplicationTest {
    /**
     * Robolectric's application for the current test, cast to the app's own class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CallShowApplication

    /**
     * Advances the main looper's clock and runs every delayed task that falls due within the given
     * seconds.
     */
    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** A second start of the process, after the first one stored the agreement as given. */
    private fun restart(agreed: Boolean): CallShowApplication {
        // The running instance is terminated before the agreement flag changes and the replacement
        // starts.
        app.onTerminate()
        AgreementStore.setAgreed(agreed)
        return CallShowApplication().apply {
            // attachBaseContext is protected, so it is called by reflection. It gives the
            // hand-made instance the real base context before onCreate runs.
            ReflectionHelpers.callInstanceMethod<Unit>(
                this, "attachBaseContext", ReflectionHelpers.ClassParameter.from(Context::class.java, app.baseContext)
            )
            onCreate()
        }
    }

    /**
     * Reads the framework's private callback list to see whether the app registered itself for
     * activity lifecycle events.
     */
    private fun tracksActivities(app: Application) =
        ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks").contains(app)

    @Test
    fun processStartWiresTheApp() {
        // Startup must leave Koin's global context able to resolve UpdateViewModel.
        assertTrue(GlobalContext.get().getOrNull<UpdateViewModel>() != null)
        assertTrue(EventBus.getDefault().isRegistered(app))
        assertEquals("official", AgreementPrefs.getString("cpt_chl"))
        // Without a stored agreement, the first start does not register the activity callbacks.
        assertFalse(tracksActivities(app))

        val agreed = restart(true)
        // A restart with the agreement given registers the callbacks; the restart with it withheld
        // below does not.
        assertTrue(tracksActivities(agreed))
        agreed.onTerminate()
        assertFalse(tracksActivities(restart(false)))
    }

    @Test
    fun countdownTicksThenRingsTheCall() {
        val running = mutableListOf<Int>()
        // Anonymous subscriber that collects the countdown of every Running state posted on the
        // bus.
        val listener = object {
            @org.greenrobot.eventbus.Subscribe
            fun on(state: TimerState.Running) { running += state.countdown }
        }
        EventBus.getDefault().register(listener)
        // Starts a three-second countdown. Each one-second tick posts Running with one second less
        // (2, then 1), and the tick that reaches zero ends it.
        EventBus.getDefault().post(TimerState.Started(3, "张三", "13800138000", true, true, 2))
        tick(1)
        assertEquals(2, (TimerStore.timerState as TimerState.Running).countdown)
        tick(1)
        assertEquals(listOf(2, 1), running)
        // With one second left, no call screen has started yet.
        assertNull(shadowOf(app).nextStartedActivity)
        tick(1)
        assertTrue(TimerStore.timerState is TimerState.Ended)
        assertTrue(TimerStore.isTimerEnd)
        // The ended countdown starts the incoming call screen; this intent is reused below to
        // build that screen.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, intent.component?.className)
        // Three more seconds post no further Running states, so the ticks stopped at the end.
        tick(3)
        assertEquals(listOf(2, 1), running)
        EventBus.getDefault().unregister(listener)

        // Prepared before the call screen is built, because the test then expects its ringtone to
        // be playing.
        TestHost.mediaPlays()
        var ring: MediaPlayer? = null
        // Captures the MediaPlayer the call screen creates, so its state can be checked after
        // destroy.
        ShadowMediaPlayer.setCreateListener { player, _ -> ring = player }
        val screen = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup()
        val activity = screen.get()
        assertTrue(ring!!.isPlaying)
        assertEquals("张三", activity.findViewById<TextView>(R.id.tv_people).text.toString())
        assertEquals("13800138000", activity.findViewById<TextView>(R.id.tv_number).text.toString())
        val style = activity.findViewById<ImageView>(R.id.iv_style).drawable
        // The last Started argument, 2, is expected to pick call_style_bg_2 for the screen's style
        // image.
        assertEquals(R.mipmap.call_style_bg_2, shadowOf(style).createdFromResId)
        assertTrue(shadowOf(activity.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        // Accepting the call finishes the screen, and destroying it must take the ringtone player
        // to END.
        activity.findViewById<android.view.View>(R.id.ll_call_accept).performClick()
        assertTrue(activity.isFinishing)
        screen.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).state)
    }

    @Test
    fun pauseFinishAndIdleStopTheTicks() {
        // Each round starts a five-second countdown, ticks once, posts a stop state and then runs
        // seven more seconds. A timer that kept going would end within those seconds and start the
        // call screen, so an unchanged state type and no started activity show the ticks stopped.
        for (stop in listOf(
            TimerState.Pause(5, "李四", "10086", false, false, 1), TimerState.Finished, TimerState.Idle
        )) {
            EventBus.getDefault().post(TimerState.Started(5, "李四", "10086", false, false, 1))
            tick(1)
            EventBus.getDefault().post(stop)
            tick(1)
            val state = TimerStore.timerState
            tick(6)
            assertEquals(state.javaClass, TimerStore.timerState.javaClass)
            assertNull(shadowOf(app).nextStartedActivity)
        }
        // Idle is the last stop posted, so it is the state left at the end.
        assertTrue(TimerStore.timerState is TimerState.Idle)
    }

    @Test
    fun backgroundWhileRunningKeepsTheTimerServiceUntilForeground() {
        val agreed = restart(true)
        // The running state is written straight into the store before the process goes to the
        // background.
        TimerStore.saveTimerState(TimerState.Running(4, "王五", "10010", false, false, 3))
        // The whole app leaves the screen, as ProcessLifecycleOwner reports it.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // ON_START then ON_STOP moves the process lifecycle to the background; with a timer
        // running, the app asks to start TimerService.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(TimerService::class.java.name, shadowOf(agreed).nextStartedService.component?.className)
        agreed.onTerminate()

        // Robolectric only records a start request, so the service is built and started here to
        // check its foreground behaviour.
        val service = Robolectric.buildService(TimerService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        // Posting ForegroundEvent on the bus makes the running service stop being a foreground
        // service.
        EventBus.getDefault().post(ForegroundEvent)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
