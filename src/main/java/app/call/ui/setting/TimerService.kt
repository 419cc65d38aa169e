/*
 * Starts TimerService with startForegroundService on Android 8.0 (API 26) and later, and with
 * startService on older versions.
 */
package app.call.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Build
import com.telderix.ringstyle.TimerService

fun startTimerService(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(Intent(context, TimerService::class.java))
    } else {
        context.startService(Intent(context, TimerService::class.java))
    }
}
