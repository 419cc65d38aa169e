/*
 * On an adapter click, passes AndroidUtils.loadInterstitial a callback that checks the network.
 * With a connection it logs an analytics event, stores a "VideoClick" flag in AgreementPrefs and
 * asks the activity to update its buttons.
 */
package com.video.callscreen

import com.valdavan.callscreen.VideoListActivity
import android.widget.Toast
import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.ClickBinder
import app.cache.util.NetworkUtils
import com.umeng.analytics.MobclickAgent

class VideoClickListener(private val adapter: VideoListActivity.VideoAdapter) : ClickBinder.ClickListener {
    override fun onClick() {
        AndroidUtils.loadInterstitial(adapter.activity) {
            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(adapter.activity, "网络连接异常！", Toast.LENGTH_LONG).show()
                // Without a network the flag is not written and updateButtonState is not called.
                return@loadInterstitial
            }
            MobclickAgent.onEvent(adapter.activity, "yl")
            AgreementPrefs.putBoolean("VideoClick", true)
            // Called only after the flag has been written.
            adapter.activity.updateButtonState()
        }
    }
}
