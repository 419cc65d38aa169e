package app.cache.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickBinder {
    // Ignores repeated clicks within two seconds of the first one
    fun bindClick(view: View, onEvent: ClickListener) {
        // throttleFirst emits the first click and drops any further clicks for two seconds
        // afterwards.
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            onEvent.onClick()
        }
    }

    /** The same throttled click, bound from the view. */
    @JvmName("bindClickOn")
    fun View.bindClick(onEvent: ClickListener) = bindClick(this, onEvent)

    /**
     * Never assigned or read here; bindClick uses the listener passed to it.
     */
    private var listener: ClickListener? = null

    fun interface ClickListener {
        fun onClick()
    }
}
