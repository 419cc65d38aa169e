package app.cache.util

import java.security.MessageDigest

object CacheUtils {
    /** The MD5 of the text in lower-case hex, used as a file name. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
