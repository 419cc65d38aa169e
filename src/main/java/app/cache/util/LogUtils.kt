package app.cache.util

import android.util.Log

object LogUtils {
    private const val TAG = "callshow"

    fun d(msg: String) = Log.d(TAG, msg)

    fun i(msg: String) = Log.i(TAG, msg)

    fun e(msg: String) = Log.e(TAG, msg)

    fun log(msg: String) = d(msg)
}
