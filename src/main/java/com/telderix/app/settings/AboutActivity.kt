/*
 * Static about page showing a title and the app version, with its header fitted under a light
 * status bar and a back button that finishes the activity.
 */
package com.telderix.app.settings

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R
import app.cache.util.AppInfo
import app.cache.util.StatusBarUtils

class AboutActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_about

    override fun initAd() {
        StatusBarUtils.fitStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // A versionName of "1.2.0", for example, is shown as "V1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V" + AppInfo.versionName()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
