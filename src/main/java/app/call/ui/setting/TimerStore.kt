/*
 * Keeps the timer state, duration and end flag in AgreementPrefs and cancels notifications by id.
 * The state is stored as JSON of a TimerStateHolder wrapper: saveTimerState writes it and
 * timerState reads it back.
 */
package app.call.ui.setting

import android.app.NotificationManager
import android.text.TextUtils
import app.cache.util.AgreementPrefs
import app.feature.main.timer.serialization.TimerStateHolder
import app.feature.main.timer.serialization.gson
import com.dalvador.app.CallShowApplication

object TimerStore {

    val timerState: TimerState
        get() {
            val string = AgreementPrefs.getString("timer_state")
            // A null or empty entry, as before the first save, yields TimerState.Idle without any
            // JSON parsing.
            if (TextUtils.isEmpty(string)) {
                return TimerState.Idle
            }
            val stateHolder = gson.fromJson(string, TimerStateHolder::class.java)
            return stateHolder.state
        }

    var timerSeconds: Int
        get() = AgreementPrefs.getInt("timer_seconds")
        set(seconds) = AgreementPrefs.putInt("timer_seconds", seconds)

    var isTimerEnd: Boolean
        get() = AgreementPrefs.getBoolean("timer_end")
        set(isEnd) = AgreementPrefs.putBoolean("timer_end", isEnd)

    fun saveTimerState(state: TimerState) {
        val str = gson.toJson(TimerStateHolder(state))
        AgreementPrefs.putString("timer_state", str)
    }

    /**
     * Removes the notification with this id through the NotificationManager obtained from the
     * application context.
     */
    fun cancelNotification(id: Int) {
        val notificationManager = CallShowApplication.getContext()
            .getSystemService("notification") as NotificationManager
        notificationManager.cancel(id)
    }
}
