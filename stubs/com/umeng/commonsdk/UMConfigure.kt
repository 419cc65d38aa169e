// Stand-in for Umeng's common SDK, which is not served: it sends nothing.
package com.umeng.commonsdk

import android.content.Context

@Suppress("UNUSED_PARAMETER")
object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    fun preInit(context: Context, appKey: String, channel: String) {}

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {}

    fun setProcessEvent(enabled: Boolean) {}
}
