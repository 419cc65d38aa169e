package app.cache.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Content draws under the transparent status bar, so top bars are padded by its height. */
object StatusBarUtils {
    fun fitStatusBar(activity: Activity, view: View) = ImmersionBar.setTitleBar(activity, view)

    /** Dark icons for a light bar when true, light icons otherwise. */
    fun setLightStatusBar(activity: Activity, dark: Boolean) =
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
}
