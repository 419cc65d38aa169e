package app.feature.main.wish

import java.util.Calendar

object WishDateUtil {
    /** Today as year, month from 1, and day. */
    fun getDefaultDate(): IntArray {
        val today = Calendar.getInstance()
        return intArrayOf(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])
    }
}
