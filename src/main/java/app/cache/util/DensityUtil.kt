package app.cache.util

import com.dalvador.app.CallShowApplication

object DensityUtil {
    /** dp in pixels of this screen. */
    fun dp(value: Float) = (value * CallShowApplication.getContext().resources.displayMetrics.density + 0.5f).toInt()
}
