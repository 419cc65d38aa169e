package com.telderix.ringstyle.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.cache.util.StatusBarUtils
import com.yl.callshow.soundbyte.R
import com.zennetor.jwryhcyq.base.BaseActivity

/** Shows the page at the "url" extra under the "title" extra. */
open class WebActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_web

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // A missing title extra leaves the title blank.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        val web = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link taps inside this view instead of handing them to
        // another app.
        web.webViewClient = WebViewClient()
        web.loadUrl(pageUrl())
    }

    override fun initAd() {
    }

    open fun pageUrl() = intent.getStringExtra("url") ?: ""
}

/** The same page, where type 1 means the "url" extra names the setting that holds the address. */
class WebTypeActivity : WebActivity() {
    /**
     * With type 1 the extra is a key, and the address is the setting stored under it. Any other
     * type, including a missing one read as 0, uses the extra as the address itself.
     */
    override fun pageUrl() =
        if (intent.getIntExtra("type", 0) == 1) app.cache.util.AgreementPrefs.getString(super.pageUrl()) else super.pageUrl()
}
