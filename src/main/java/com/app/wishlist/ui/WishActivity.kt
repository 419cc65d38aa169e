/*
 * Lists the stored tag items in a vertical RecyclerView and shows the ll_empty layout when there
 * are none. Each onResume builds a new adapter and click listener, so the list matches what
 * TagStore.loadTags returns at that moment. Tapping a row first runs AndroidUtils.loadFullScreen,
 * and its callback opens WishEditActivity with the tapped ContentItem.
 */
package com.app.wishlist.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R
import app.feature.main.tag.ContentAdapter
import app.feature.main.tag.ContentItem
import app.feature.main.tag.TagStore
import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.StatusBarUtils

class WishActivity : BaseActivity() {
    /**
     * Replaced by a new instance on every onResume, and null until the first resume.
     */
    var adapter: ContentAdapter? = null
    override fun getLayoutId() = R.layout.activity_write

    override fun initAd() {
        AndroidUtils.loadNative(this, findViewById(R.id.fl_n))
    }

    override fun onResume() {
        super.onResume()
        val rvWish = findViewById<RecyclerView>(R.id.rv_wish)
        rvWish.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ContentAdapter(this)
        rvWish.adapter = adapter
        // With zero tags the list is hidden and ll_empty is shown. Otherwise the reverse happens,
        // and a second loadTags call supplies the adapter's data.
        if (TagStore.loadTags().size > 0) {
            rvWish.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            adapter?.setNewInstance(TagStore.loadTags())
        } else {
            rvWish.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        }
        // The lambda's adapter parameter shadows the field. The item is read only inside the
        // loadFullScreen callback, so the edit screen opens only when that callback runs.
        adapter?.setOnItemClickListener { adapter, _, position ->
            AndroidUtils.loadFullScreen(this) {
                val data = adapter.getItem(position) as ContentItem
                WishEditActivity.start(this@WishActivity, data)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Both flags are set to true every time the views are set up.
        AgreementPrefs.putBoolean("isFirst", true)
        AgreementPrefs.putBoolean("isFirst5", true)
        StatusBarUtils.fitStatusBar(this, findViewById(R.id.rl_write_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
