/*
 * Gives every subclass the same start-up sequence in onCreate: theme, layout, portrait lock,
 * status and navigation bar styling, then initPage. Subclasses supply getLayoutId, initViews and
 * initAd. initViews and initAd run in that order, after the content view exists.
 */
package com.zennetor.jwryhcyq.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.yl.callshow.soundbyte.R

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place when the window and layout are
        // created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())

        try {
            // 竖屏显示
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        // 状态栏与导航栏颜色初始化
        initImmersionBar()

        // 初始化其他内容
        initPage(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 获取布局 id
     *
     * @return 布局 id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化页面
     *
     * @param savedInstanceState savedInstanceState
     */
    open fun initPage(savedInstanceState: Bundle?) {
        // Views are set up before initAd, so ad containers looked up in initAd already exist. Any
        // status bar styling a subclass applies in initViews runs after initImmersionBar.
        initViews(savedInstanceState)
        initAd()
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState savedInstanceState
     */
    protected abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * 初始化广告
     */
    protected abstract fun initAd()

    private fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.navigation_bar)
            .init()
    }

}
