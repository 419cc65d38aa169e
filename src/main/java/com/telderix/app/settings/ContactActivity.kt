/*
 * Contact page where a click on the qqfz view, registered through AndroidUtils.setOnClick, copies
 * a fixed plain-text value to the system clipboard and confirms it with a short toast. initViews
 * fits the header under a light status bar and makes the back icon finish the activity.
 */
package com.telderix.app.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R
import app.agreement.AndroidUtils
import app.cache.util.StatusBarUtils

class ContactActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_contact

    override fun initAd() {
        AndroidUtils.setOnClick(findViewById<TextView>(R.id.qqfz)){
            val cm: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Label" is only the clip's description. What gets pasted is the second argument.
            val mClipData: ClipData = ClipData.newPlainText("Label", "123456789")
            cm.setPrimaryClip(mClipData)
            // The toast is built on the application context, not on the activity.
            Toast.makeText(
                application, "复制成功", Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_contact_top))
        StatusBarUtils.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
