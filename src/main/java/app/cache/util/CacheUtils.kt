package app.cache.util

import android.content.Context
import java.io.File
import java.security.MessageDigest
import java.util.Locale

object CacheUtils {
    /** The MD5 of the text in lower-case hex, used as a file name. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** What the app's caches hold, such as "0.00B" or "1.50MB". */
    fun getCacheSize(context: Context): String {
        var size = cacheDirs(context).sumOf { dir -> dir.walk().filter(File::isFile).sumOf { it.length() } }.toDouble()
        val units = listOf("B", "KB", "MB", "GB")
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit])
    }

    fun clearCache(context: Context) = cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }

    /** Whether the server's version, such as "1.1.0", is later than the installed one. */
    fun isNewVersion(current: String, server: String): Boolean {
        val mine = current.split('.').map { it.toIntOrNull() ?: 0 }
        val theirs = server.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(mine.size, theirs.size)) {
            val a = mine.getOrElse(i) { 0 }
            val b = theirs.getOrElse(i) { 0 }
            if (a != b) return b > a
        }
        return false
    }
}
