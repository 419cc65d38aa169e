/*
 * Checks that the timer store starts idle and that each call state, and the finished state, comes
 * back from saving with its subclass and all six values.
 */
package app.call.ui.setting

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimerStoreTest {
    @Test
    fun statesRoundTripThroughTheRegistry() {
        assertSame(TimerState.Idle, TimerStore.timerState)
        for (state in listOf(
            TimerState.Running(7, "赵六", "10000", true, false, 4),
            TimerState.Paused(3, "赵六", "10000", false, true, 2),
            TimerState.Ended(0, "赵六", "10000", true, true, 1)
        )) {
            TimerStore.saveTimerState(state)
            // The cast fails unless a saved call state returns as a TimerState.Call; its exact
            // subclass is checked next.
            val back = TimerStore.timerState as TimerState.Call
            assertEquals(state.javaClass, back.javaClass)
            assertEquals(listOf(state.countdown, state.people, state.number, state.voice, state.vibration, state.style),
                listOf(back.countdown, back.people, back.number, back.voice, back.vibration, back.style))
        }
        TimerStore.saveTimerState(TimerState.Finished)
        assert(TimerStore.timerState is TimerState.Finished)
    }
}
