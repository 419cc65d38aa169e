/*
 * Shows the stored call history as a two-column grid and lets the user select entries and delete
 * them. The base class drives setup: initViews registers for events and wires the buttons, and
 * initAd sets the edit button's visibility and loads the list. The edit button works in two steps.
 * The first tap switches the adapter into a delete state, and later taps open a confirm dialog
 * whose confirm removes the selected entries from HistoryManager. Deleting the entry saved as the
 * call video clears that preference and posts an event that this activity also receives to refresh
 * the grid.
 */
package com.telderix.app.settings

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.list.CallHistoryAdapter
import app.cache.util.AgreementPrefs
import app.cache.util.HistoryManager
import app.cache.util.LogUtils
import app.cache.util.StatusBarUtils
import app.ui.dialog.ConfirmDialog
import com.zennetor.jwryhcyq.base.BaseActivity
import com.mivalio.model.CallHistoryResponse
import com.mivalio.model.EventMessage
import com.valdavan.callscreen.VideoListActivity
import com.yl.callshow.soundbyte.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallHistoryActivity : BaseActivity() {

    /**
     * Created on the first lookup; maps a view id to the view already found, so repeated
     * findCachedView calls skip findViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var adapter: CallHistoryAdapter? = null
    /**
     * Shared with the adapter; loadHistory clears and refills this same list so the adapter keeps
     * its reference.
     */
    private val historyList = mutableListOf<CallHistoryResponse.DataDTO>()
    /**
     * True until the first edit tap; after that the edit button opens the delete confirmation
     * instead.
     */
    private var isIs_show = true

    override fun initViews(savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy, so onEvent receives setCallPhone events only
        // while the activity is alive.
        EventBus.getDefault().register(this)
        StatusBarUtils.fitStatusBar(this, findCachedView(R.id.rl_call_history_top) as RelativeLayout)
        StatusBarUtils.setLightStatusBar(this, true)

        (findCachedView(R.id.rcv_call_history) as RecyclerView).layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)

        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener { finish() }
        (findCachedView(R.id.tv_edit) as TextView).setOnClickListener{
            if (isIs_show) {
                isIs_show = false
                setDeleteState()
            } else {
                showDeleteConfirm()

            }
        }
    }

    override fun initAd() {
        updateEditVisibility()
    }

    private fun setDeleteState() {
        (findCachedView(R.id.tv_edit) as TextView).isEnabled = false
        (findCachedView(R.id.tv_edit) as TextView).text = "删除"
        // 进入编辑模式
        setAdapterEditMode(isIs_show)
        // Rebinds every row so each one picks up the adapter's new mode; the button stays disabled
        // until onCheck sees a selected row.
        notifyListChanged()
    }

    private fun showDeleteConfirm() {
        val scanner  = ConfirmDialog(this)
        scanner.listener = object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                collectSelectedIds()
            }
        }
        scanner.show()
    }

    /**
     * Appends each selected id followed by a comma, so ids 3 and 7 give "3,7,"; an empty list does
     * nothing.
     */
    private fun collectSelectedIds() {
        if (historyList.size > 0) {
            val ids = StringBuilder()
            for (goods in historyList) {
                if (goods.isSelected()!!) {
                    ids.append(goods.id).append(",")
                }
            }
            deleteByIds(ids.toString())
        }
    }

    private fun deleteByIds(idsStr: String) {
        if (TextUtils.isEmpty(idsStr)) return
        val ids: List<String> = idsStr.split(",")
        for (id in ids) {
            // Splitting "3,7," yields "3", "7" and a trailing empty piece, which this check skips.
            if (!TextUtils.isEmpty(id)) {
                (findCachedView(R.id.tv_edit) as TextView).isEnabled = false

                // When the removed entry matches the url saved under CallPhoneVideo, that value is
                // blanked and setCallPhone is posted so listeners, including onEvent here,
                // refresh.
                if (id== HistoryManager.findIdByUrl(AgreementPrefs.getString("CallPhoneVideo"))) {
                    AgreementPrefs.putString("CallPhoneVideo","")
                    EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
                }
                HistoryManager.remove(HistoryManager.findById(id)!!)
            }
        }

        // Re-reads the remaining history, hides the edit button if none is left, and reloads the
        // grid.
        updateEditVisibility()
    }

    private fun loadHistory() {
        historyList.clear()

        val historyDtos = HistoryManager.getHistory()
        // With no history, the grid is hidden and the empty-state view is shown instead.
        if (historyDtos.size > 0) {

            historyDtos.sort()
            historyList.addAll(historyDtos)
            // The adapter is built on the first non-empty load; later loads only notify it,
            // because historyList was refilled in place.
            if (adapter == null) {
                adapter = CallHistoryAdapter(this@CallHistoryActivity, historyList)
                (findCachedView(R.id.rcv_call_history) as RecyclerView).adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }

            // Both listeners are attached again on every load.
            adapter?.setOnCheckListener(object : CallHistoryAdapter.OnCheckListener {
                override fun onCheck(id: String, box: CheckBox) {
                    val goodsIds = id.toString()
                    Log.e("historyIds", "" + goodsIds)
                    var check_tag = ""
                    var is_all_check_bool = false
                    for (historyData in historyList) {
                        if (historyData.isSelected()!!) {
                            is_all_check_bool = true
                            if (TextUtils.isEmpty(check_tag)) {
                                check_tag = check_tag + goodsIds
                                Log.e("historyIds111", check_tag)
                                continue
                            }
                            check_tag = "$check_tag,$goodsIds"
                            Log.e("goodsIds222", check_tag)
                        }
                    }
                    // Enables the button when at least one row is selected. For example, two rows
                    // with one checked enable it, and none checked disable it.
                    if (is_all_check_bool) {
                        (findCachedView(R.id.tv_edit) as TextView).isEnabled = true
                    } else {
                        (findCachedView(R.id.tv_edit) as TextView).isEnabled = false
                    }
                }
            })
            adapter?.setOnItemClickListener(object : CallHistoryAdapter.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    // Passes the whole list and the tapped index so the next screen can start at
                    // that entry.
                    VideoListActivity.start(this@CallHistoryActivity, historyList, position)
                }

            })
        } else {
            (findCachedView(R.id.rcv_call_history) as RecyclerView).visibility = View.GONE
            (findCachedView(R.id.ll_no_video) as LinearLayout).visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_call_history
    }

    private fun updateEditVisibility() {
        // The visibility check reads HistoryManager directly rather than historyList, which
        // loadHistory has not yet refilled at this point.
        if (HistoryManager.getHistory().size <= 0) {
            (findCachedView(R.id.tv_edit) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.tv_edit) as TextView).visibility = View.VISIBLE
        }
        loadHistory()
    }

    /**
     * 通知列表全部条目刷新
     */
    private fun notifyListChanged() {
        adapter?.notifyItemRangeChanged(0, historyList.size)
    }

    private fun setAdapterEditMode(editMode: Boolean) {
        adapter?.setEditMode(editMode)
    }

    override fun onDestroy() {
        // Unregisters before the base teardown so no event reaches the activity after destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        if (event.message=="setCallPhone"){
            LogUtils.log("update list "+event.message)
            // Rebinds rows so the entries show the changed call-video setting.
            adapter?.notifyDataSetChanged()
        }
    }

    // 按 id 缓存已查找过的视图
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A missing cache entry, or an id whose lookup returned null, triggers a fresh
        // findViewById.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
