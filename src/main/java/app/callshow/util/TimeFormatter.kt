package app.callshow.util

/** Formats a call's length in seconds as mm:ss, such as 65 as "01:05". */
class TimeFormatter private constructor() {
    fun formatTime(seconds: Int) = String.format("%02d:%02d", seconds / 60, seconds % 60)

    companion object {
        val instance = TimeFormatter()
    }
}
