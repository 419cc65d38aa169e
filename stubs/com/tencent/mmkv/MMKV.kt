// Stand-in for MMKV, whose native library cannot load on the JVM: initialize only names its folder.
package com.tencent.mmkv

import android.content.Context

object MMKV {
    fun initialize(context: Context): String = context.filesDir.absolutePath + "/mmkv"
}
