/*
 * Handles a click on an adapter item by passing AndroidUtils.loadFullScreen a callback that logs
 * an analytics event, sets the activity's type to "call" and requests storage permission.
 */
package com.video.callscreen

import com.valdavan.callscreen.VideoListActivity
import app.agreement.AndroidUtils
import app.cache.util.ClickBinder
import com.umeng.analytics.MobclickAgent

class CallClickListener(private val adapter: VideoListActivity.VideoAdapter) : ClickBinder.ClickListener {
    override fun onClick() {
        AndroidUtils.loadFullScreen(adapter.activity) {
            MobclickAgent.onEvent(adapter.activity, "szldx")
            // Assigned before checkStoragePermission runs, so the value is already set when that
            // call happens.
            adapter.activity.type = "call"
            adapter.activity.checkStoragePermission()
        }
    }
}
