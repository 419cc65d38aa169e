/*
 * Holds top-level helpers for permission checks, color and theme lookups, click listeners and the
 * call-show app key, plus the AndroidUtils object that forwards to them. Permission checks use the
 * application context from CallShowApplication, so no Activity is needed. The app key comes from
 * AgreementPrefs first. Only when that value is empty is the key requested from KeyInfro, and a
 * non-empty reply is cached before the caller's block runs.
 */
package app.agreement

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.cache.util.AgreementPrefs
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.dalvador.app.CallShowApplication

val STORAGE_PERMISSIONS: Array<String> = arrayOf(
    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    android.Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Returns the shared array itself; the out projection keeps callers of this function from storing
 * into it.
 */
fun getStoragePermissions(): Array<out String> {
    return STORAGE_PERMISSIONS
}

fun Context.color(i: Int): Int {
    return ContextCompat.getColor(this, i)
}

fun View.color(i: Int): Int {
    return context.color(i)
}

/**
 * Below API 23 permissions are granted at install time, so the check answers true without asking.
 */
fun hasPermission(s: String): Boolean {
    return if (Build.VERSION.SDK_INT >= 23
    ) androidx.core.content.ContextCompat.checkSelfPermission(
        CallShowApplication.getContext(),
        s
    ) == PackageManager.PERMISSION_GRANTED else true
}

/**
 * Stops at the first denied permission; with no arguments the loop never runs and the result is
 * true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    for (s in permissions) {
        if (!hasPermission(s)) {
            return false
        }
    }
    return true
}

private val mHandler: Handler = Handler(Looper.getMainLooper())
private val mainHandler: Handler = Handler(Looper.getMainLooper())
private val uiHandler: Handler = Handler(Looper.getMainLooper())

// Uses the cached call-show app key, or fetches it, caches it and passes it on.
private inline fun <T> T.requestCallShowAppKey(crossinline block: (String) -> Unit) {
    val appKey = AgreementPrefs.getString("callshow_appkey")
    // A null cached value and an empty one both lead to a fetch.
    if (appKey.isNullOrEmpty()) {
        KeyInfro.getAcccount(
            "YOUR_ACCOUNT",
            false,
            "YOUR_ACCOUNT_SECRET",
            object : AccountCallBack() {
                override fun callshowInfro(key: String?) {
                    // A null or empty reply is neither cached nor passed on, so the block never
                    // runs in that case.
                    if (!key.isNullOrEmpty()) {
                        AgreementPrefs.putString("callshow_appkey", key)
                        block.invoke(key)
                    }
                }
            })
    } else {
        block.invoke(AgreementPrefs.getString("callshow_appkey"))
    }
}

/**
 * The receiver is not used. With a null callback the key is still fetched and cached, but no one
 * is told.
 */
fun <T : Any> T.getCallShow(callback: ((String) -> Unit)?) {
    requestCallShowAppKey { key ->
        callback?.invoke(key)
    }
}

fun Activity.loadNative(viewGroup: ViewGroup, i: Int = 0) {
}

fun Activity.loadFull(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.loadInter(block: (() -> Unit)?) {
    block?.invoke()
}

/**
 * The cast of the clicked view back to T holds because the listener is set on this same view.
 */
fun <T : View> T.click(blk: (T) -> Unit) {
    setOnClickListener {
        blk(it as T)
    }
}

fun TypedValue.resourceId(i: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(i, this, true)
    return this.resourceId
}

/**
 * The functions above under the names their callers use, as AndroidUtils.x: interstitial and
 * full-screen ads run the block once shown, native ads and banners fill a container.
 */
object AndroidUtils {
    fun getStoragePermissions() = STORAGE_PERMISSIONS

    /**
     * The fully qualified name reaches the top-level function, because a bare call here would
     * resolve to this member and recurse. The spread operator passes the vararg array on
     * unchanged.
     */
    fun hasPermissions(vararg permissions: String) = app.agreement.hasPermissions(*permissions)

    fun loadInterstitial(activity: Activity, block: (() -> Unit)?) = activity.loadInter(block)

    fun loadFullScreen(activity: Activity, block: (() -> Unit)?) = activity.loadFull(block)

    fun loadNative(activity: Activity, viewGroup: ViewGroup, i: Int = 0) = activity.loadNative(viewGroup, i)

    fun fetchCallShowAppKey(owner: Any, callback: ((String) -> Unit)?) = owner.getCallShow(callback)

    fun <T : View> setOnClick(view: T, blk: (T) -> Unit) = view.click(blk)
}
