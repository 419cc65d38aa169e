// Stand-in for Umeng's analytics SDK, which is not served: events are only written to the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    enum class PageMode { AUTO }

    @Suppress("UNUSED_PARAMETER")
    fun setPageCollectionMode(mode: PageMode) {}

    @Suppress("UNUSED_PARAMETER")
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", eventId)
    }
}
