/*
 * Inside the loadFullScreen callback, sets the activity's type to "download" and then requests
 * storage permission, without logging an analytics event.
 */
package com.video.callscreen

import com.valdavan.callscreen.VideoListActivity
import app.agreement.AndroidUtils
import app.cache.util.ClickBinder

class DownloadClickListener(private val adapter: VideoListActivity.VideoAdapter) : ClickBinder.ClickListener {
    override fun onClick() {
        AndroidUtils.loadFullScreen(adapter.activity) {
            adapter.activity.type = "download"
            adapter.activity.checkStoragePermission()
        }
    }
}
