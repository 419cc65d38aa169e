/*
 * Exercises the fake-call tab and the two picker screens it opens, all hosted in a bare
 * `FragmentActivity`. Input filters, delay and style choice feed the tab's `delay` and
 * `selectedStyle`, and the style picker hands its choice back through an activity result. Starting
 * a call runs a countdown on the main looper that launches `IncomingCallActivity`. `sendCallEvent`
 * turns the state saved in `TimerStore` into `TimerState.Started` events on the default EventBus,
 * which the test object collects while it is registered.
 */
package com.telderix.ringstyle

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.call.ui.setting.TimerState
import app.call.ui.setting.TimerStore
import com.yl.callshow.soundbyte.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FakeCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: FragmentActivity
    private lateinit var tab: MultiCallFragment
    /**
     * Countdowns of the `Started` events received while this object is registered on the bus.
     */
    private val started = mutableListOf<Int>()

    /**
     * EventBus calls this on the posting thread by default, so `started` is filled synchronously
     * inside `sendCallEvent`.
     */
    @Subscribe
    fun on(state: TimerState.Started) {
        started += state.countdown
    }

    private fun open() {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        tab = MultiCallFragment()
        // `commitNow` attaches the fragment at once, and the following idle runs anything its view
        // setup posted.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> view(id: Int): T = tab.requireView().findViewById(id)
    /**
     * Moves the clock one second per step, so a per-second countdown gets a callback each time.
     * For example, `tick(2)` runs two one-second idles.
     */
    private fun tick(seconds: Long) = repeat(seconds.toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    /**
     * The delays, in seconds, of the selected time items. The tab keeps exactly one selected.
     */
    private fun delays() = tab.timeItems.filter { it.selected }.map { it.seconds }

    @Test
    fun setUpAFakeCall() {
        open()
        val name = view<EditText>(R.id.et_name)
        name.setText("张 三 丰")
        // Spaces are stripped from the name.
        assertEquals("张三丰", name.text.toString())
        name.setText("一二三四五六七八九")
        // A nine-character name is cut to eight.
        assertEquals("一二三四五六七八", name.text.toString())
        view<EditText>(R.id.et_number).setText("1380013800099")
        // The 13-digit number is cut to its first 11 digits.
        assertEquals("13800138000", view<EditText>(R.id.et_number).text.toString())

        // The default delay is 5 s. Tapping position 2 selects 20 s and moves the single selection
        // there.
        assertEquals(listOf(5), delays())
        view<RecyclerView>(R.id.rcv_time_item).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(20), delays())
        assertEquals(20, tab.delay)

        view<View>(R.id.rl_select_style).performClick()
        val style = shadowOf(host).nextStartedActivityForResult
        assertEquals(CallStyleActivity::class.java.name, style.intent.component?.className)
        val picker = Robolectric.buildActivity(CallStyleActivity::class.java, style.intent).setup().get()
        picker.findViewById<RecyclerView>(R.id.rcv_style).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        picker.findViewById<View>(R.id.tv_save).performClick()
        // The picker returns result code 103. The result is then delivered to the host by hand so
        // that it reaches the fragment.
        assertEquals(103, shadowOf(picker).resultCode)
        shadowOf(host).receiveResult(style.intent, 103, shadowOf(picker).resultIntent)
        // Picker position 2 comes back as style 3, so the label and `selectedStyle` count from
        // one.
        assertEquals("来电样式3", view<TextView>(R.id.tv_style).text.toString())
        assertEquals(3, tab.selectedStyle)

        // Opened again at style 3 and saved untouched, it keeps style 3.
        Thread.sleep(2100) // the click throttle counts real time
        view<View>(R.id.rl_select_style).performClick()
        val again = Robolectric.buildActivity(CallStyleActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        again.findViewById<View>(R.id.tv_save).performClick()
        assertEquals(3, shadowOf(again).resultIntent.getIntExtra("selectStyle", 0))

        // The tab's view made again, as on a return from the back stack, sets up once more.
        host.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        host.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // After the detach and attach, the fragment is registered on the bus again.
        assert(EventBus.getDefault().isRegistered(tab))
    }

    @Test
    fun startRingsAfterTheDelayAndAgainResets() {
        open()
        view<EditText>(R.id.et_name).setText("李四")
        view<EditText>(R.id.et_number).setText("10086")
        // The ring box becomes the `voice` extra of the call intent.
        view<CheckBox>(R.id.cb_ring).isChecked = true
        view<View>(R.id.tv_ml_click).performClick()
        tick(2)
        Thread.sleep(2100) // the click throttle counts real time
        // The second tap comes two seconds into the 5 s countdown and starts it over, so the first
        // countdown would have fired during the next `tick(4)`.
        view<View>(R.id.tv_ml_click).performClick()
        tick(4)
        assertNull(shadowOf(app).nextStartedActivity)
        // Exactly 5 s after the second tap the call screen starts. The tab's name, number, ring
        // flag and default style 1 are carried as extras.
        tick(1)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, call.component?.className)
        assertEquals(listOf("李四", "10086"), listOf(call.getStringExtra("people"), call.getStringExtra("number")))
        assertEquals(listOf(true, 1), listOf(call.getBooleanExtra("voice", false), call.getIntExtra("style", 0)))
        // Ten more seconds start nothing, so the countdown fires only once.
        tick(10)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun sendCallEventFollowsTheStoredState() {
        open()
        EventBus.getDefault().register(this)
        // Stored seconds used where a state carries no countdown of its own.
        TimerStore.timerSeconds = 10
        for (state in listOf(
            TimerState.Idle, TimerState.Running(4, "", "", false, false, 1), TimerState.Paused(7, "", "", false, false, 1),
            TimerState.Ended(0, "", "", false, false, 1), TimerState.Finished
        )) {
            TimerStore.saveTimerState(state)
            tab.sendCallEvent()
            // Posted after each stored state. The subscriber ignores it, since it only takes
            // `Started` events.
            EventBus.getDefault().post(TimerState.Idle)
        }
        // Idle and Running both start from the stored 10, Paused starts from its 7, Ended starts
        // from its 0, and Finished posts no `Started` at all.
        assertEquals(listOf(10, 10, 7, 0), started)
        // Unregisters because the default bus outlives this test instance.
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun theTimeScreenReturnsTheTappedDelay() {
        // Opens the time screen with 20 s preselected.
        val intent = Intent(app, TimeSelectActivity::class.java).putExtra("time", 20)
        val screen = Robolectric.buildActivity(TimeSelectActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rcv_time_item)
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the label colour of the first five rows. Exactly one row, position 2, which is 20
        // s, carries the highlight colour.
        val marked = (0 until 5).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_N_time).currentTextColor }
        assertEquals(1, marked.count { it == screen.getColor(R.color.agreement_base) })
        assertEquals(marked[2], screen.getColor(R.color.agreement_base))
        // Tapping position 3 returns 30 s with result code 102 and closes the screen.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(102, shadowOf(screen).resultCode)
        assertEquals(30, shadowOf(screen).resultIntent.getIntExtra("selectTime", 0))
        assert(screen.isFinishing)
    }
}
