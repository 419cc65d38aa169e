/*
 * Sets a TextView's text colour from a colour resource id.
 */
package ext.ui.util

import android.widget.TextView
import androidx.core.content.ContextCompat

object CacheUtils {
    fun setTextColor(view: TextView, colorRes: Int) = view.setTextColor(ContextCompat.getColor(view.context, colorRes))
}
