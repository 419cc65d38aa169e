/*
 * Presents four call styles in a non-scrolling two-column grid, keeps one of them checked, and
 * returns the chosen style to the caller. The incoming "style" extra sets which item starts
 * checked and the starting selectedIndex. Taps update both. Save hands the selected item's style
 * number back as result 103, from inside the loadFullScreen callback.
 */
package com.telderix.ringstyle

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yl.callshow.soundbyte.R
import com.zennetor.jwryhcyq.base.BaseActivity
import app.agreement.AndroidUtils.loadNative
import app.agreement.AndroidUtils.loadFullScreen
import app.cache.util.AgreementPrefs.putBoolean
import app.cache.util.StatusBarUtils
import app.call.ui.setting.ImageAdapter
import app.call.ui.setting.ImageItem

class CallStyleActivity : BaseActivity() {
    private var styleAdapter: ImageAdapter? = null

    /**
     * Built in initViews. Each item's first argument is the style number (1 to 4) that Save
     * returns, and its list index is what selectedIndex holds.
     */
    private var styleItems: ArrayList<ImageItem>? = null
    private var selectedIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_call_style
    }

    override fun initAd() {
        val containerLayout = findViewById<FrameLayout>(R.id.fl_a_container)
        loadNative(this, containerLayout)
    }

    override fun onPause() {
        super.onPause()
        // Both flags are written as true on every pause, whether or not a style was saved.
        putBoolean("isFirst",true)
        putBoolean("isFirstMul",true)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this@CallStyleActivity,findViewById<RelativeLayout>(R.id.rl_style_top))
        StatusBarUtils.setLightStatusBar(this,false)
        val curStyle = intent.getIntExtra("style",0)
        styleItems = arrayListOf(
            ImageItem(1, R.mipmap.call_style_1, curStyle==1),
            ImageItem(2, R.mipmap.call_style_2, curStyle==2),
            ImageItem(3, R.mipmap.call_style_3, curStyle==3),
            ImageItem(4, R.mipmap.call_style_4, curStyle==4))
        // Saving without a tap returns the style that opened checked, or style 1 when none did.
        selectedIndex = styleItems!!.indexOfFirst { it.checked }.coerceAtLeast(0)
        // Vertical scrolling is disabled, so the four items sit as a fixed 2×2 grid.
        val noScrollGridlayoutManager: GridLayoutManager = object : GridLayoutManager(this, 2, VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_style).layoutManager = noScrollGridlayoutManager
        styleAdapter = ImageAdapter()
        findViewById<RecyclerView>(R.id.rcv_style).adapter = styleAdapter
        styleAdapter?.setNewInstance(styleItems)
        styleAdapter?.setOnItemClickListener { adapter, view, position ->
            selectedIndex = position
            for (styleItem in styleItems!!) {
                styleItem.checked = false
            }
            // Every item was just unchecked, so this toggle always leaves the tapped one checked.
            // For example, tapping index 2 checks style 3, and a later Save returns 3.
            styleItems!![position].checked = !styleItems!![position].checked
            styleAdapter?.notifyDataSetChanged()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this.finish()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            loadFullScreen(this) {
                val intent = Intent()
                // Sends the style number, not the list index, and only once the loadFullScreen
                // callback runs. Back finishes without setting any result.
                intent.putExtra("selectStyle",styleItems!![selectedIndex].position)
                setResult(103,intent)
                finish()
            }
        }
    }
}
