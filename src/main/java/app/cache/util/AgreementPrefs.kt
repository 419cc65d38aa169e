package app.cache.util

import android.content.Context
import android.content.SharedPreferences
import com.dalvador.app.CallShowApplication

/**
 * The app's settings in one SharedPreferences file, under the forms its callers use; a missing key
 * reads as "", 0 or false. Writes are committed at once, so they outlive an exit that kills the
 * process right after.
 */
object AgreementPrefs {
    private val prefs get() = SpHelper.instance.prefs

    fun put(key: String, value: Any?) {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            else -> putString(key, value?.toString())
        }
    }

    fun get(key: String): String = getString(key)

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).commit()
    }

    fun getInt(key: String) = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).commit()
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    fun getBoolean(key: String) = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = SpHelper.instance.putBoolean(key, value)

    fun getFlag(key: String) = getBoolean(key)

    fun setFlag(key: String, value: Boolean) = putBoolean(key, value)

    fun putChannel(key: String, channel: String) = putString(key, channel)
}

/** One named SharedPreferences file; instance is the file AgreementPrefs uses. */
class SpHelper(val prefs: SharedPreferences) {

    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }

    companion object {
        fun getSp(name: String) =
            SpHelper(CallShowApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

        val instance get() = getSp("callshow")
    }
}
