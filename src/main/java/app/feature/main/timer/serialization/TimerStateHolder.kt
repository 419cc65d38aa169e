/*
 * Wraps one TimerState, and equality and hashing follow that state.
 */
package app.feature.main.timer.serialization

import app.call.ui.setting.TimerState

/**
 * Wraps a [TimerState].
 */
data class TimerStateHolder(val state: TimerState) {
    override fun toString(): String = "WMNBVCYLA(state=$state)"
}
