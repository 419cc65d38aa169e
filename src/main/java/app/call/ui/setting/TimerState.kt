package app.call.ui.setting

/** The fake call's countdown, posted on the EventBus and stored by TimerStore. */
sealed class TimerState {
    /** A fake call: who calls, whether it rings and vibrates, its style, and the seconds left. */
    sealed class Call(
        val countdown: Int,
        val people: String,
        val number: String,
        val voice: Boolean,
        val vibration: Boolean,
        val style: Int
    ) : TimerState()

    /** Starts the countdown; the fake-call tab sets no vibration. */
    class Started(countdown: Int, people: String, number: String, voice: Boolean, vibration: Boolean = false, style: Int) :
        Call(countdown, people, number, voice, vibration, style)

    class Running(countdown: Int, people: String, number: String, voice: Boolean, vibration: Boolean, style: Int) :
        Call(countdown, people, number, voice, vibration, style)

    /** Asks to pause; the application answers with Paused. */
    class Pause(countdown: Int, people: String, number: String, voice: Boolean, vibration: Boolean, style: Int) :
        Call(countdown, people, number, voice, vibration, style)

    class Paused(countdown: Int, people: String, number: String, voice: Boolean, vibration: Boolean, style: Int) :
        Call(countdown, people, number, voice, vibration, style)

    /** The countdown reached 0 and the call screen opened. */
    class Ended(countdown: Int, people: String, number: String, voice: Boolean, vibration: Boolean, style: Int) :
        Call(countdown, people, number, voice, vibration, style)

    object Idle : TimerState()
    object Resumed : TimerState()
    object Finished : TimerState()
    object CacheOps : TimerState()
    object TimerStateHolder : TimerState()
}

/** The app came to the foreground or the call rang: the countdown service may stop. */
object ForegroundEvent
