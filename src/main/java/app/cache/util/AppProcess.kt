package app.cache.util

import android.os.Process

class AppProcess private constructor() {
    /** Ends the app's process. */
    fun killProcess() = Process.killProcess(Process.myPid())

    companion object {
        val instance = AppProcess()
    }
}
