package app.cache.util

import java.util.Date

object TimeUtil {
    fun getCurrentTime() = Date()
}
