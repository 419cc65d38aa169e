/*
 * Shows five fixed timer options, marks the one matching the incoming "time" extra, and returns
 * the tapped option to the caller before closing. initViews builds timeItems, which the click
 * listener reads and changes. initAd loads a native ad into its container.
 */
package com.telderix.ringstyle

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R

import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.StatusBarUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.call.ui.setting.TimerOption
import app.call.ui.setting.OptionAdapter

class TimeSelectActivity : BaseActivity() {
    private var timeItems: ArrayList<TimerOption>? = null
    private var adapter: OptionAdapter? = null
    override fun initAd() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_a_container)
        AndroidUtils.loadNative(this, adContainer)
    }
    override fun initViews(savedInstanceState: Bundle?) {
        val rlTimeTop = findViewById<RelativeLayout>(R.id.rl_time_top)
        StatusBarUtils.fitStatusBar(this, rlTimeTop)
        StatusBarUtils.setLightStatusBar(this, true)
        // Both flags are stored as true every time this screen opens, whatever the user picks.
        AgreementPrefs.putBoolean("isFirst",true)
        AgreementPrefs.putBoolean("isFirstMul",true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Defaults to 0 when the extra is missing, which matches no option, so no row starts
        // selected.
        val selectTime = intent.getIntExtra("time",0)

        // An option is selected only when its value equals selectTime; for example, time=20 marks
        // the third entry.
        timeItems = arrayListOf(
            TimerOption(5, selectTime == 5),
            TimerOption(10, selectTime == 10),
            TimerOption(20, selectTime == 20),
            TimerOption(30, selectTime == 30),
            TimerOption(40, selectTime == 40)
        )

        // Vertical scrolling is turned off, so the list itself never scrolls.
        val gridLayout: LinearLayoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = gridLayout
        adapter = OptionAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter = adapter
        adapter?.setList(timeItems)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Every flag is cleared first, so at most one option ends up selected.
                timeItems!!.forEach {
                    it.selected = false
                }
                // Because all flags were just cleared, this toggle always sets the tapped row to
                // true.
                timeItems!![position].selected = !timeItems!![position].selected
                this@TimeSelectActivity.adapter?.notifyDataSetChanged()
                //回调
                var intent = Intent()
                intent.putExtra("selectTime",timeItems!![position].seconds)
                // The caller receives result code 102, with the tapped option's seconds value
                // under "selectTime".
                setResult(102,intent)
                finish()
            }
        })


    }

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.activity_time_select
    }

}
