package callshow.cache.store

import android.content.Context

/** The settings of the app's media cache: its size limit in bytes and how many files it keeps. */
class CacheUtils private constructor(val maxSize: Long, val capacity: Int) {

    @Suppress("UNUSED_PARAMETER")
    class Builder(context: Context) {
        private var maxSize = 0L
        private var capacity = 0

        fun maxSize(bytes: Long) = apply { maxSize = bytes }

        fun capacity(count: Int) = apply { capacity = count }

        fun build() = CacheUtils(maxSize, capacity)
    }
}
