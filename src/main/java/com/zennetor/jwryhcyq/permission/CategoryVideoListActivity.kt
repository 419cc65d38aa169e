/*
 * Shows a two-column grid of items for one category, whose id and title arrive as the "subid" and
 * "name" intent extras, and pages through results fetched from ApiHolder(4). The first load,
 * pull-to-refresh, load-more and the retry button all go through updateNetworkState, which
 * switches between the refresh layout and the no-network panel and calls loadList when online.
 * loadList gets an app key through a callback, then launches a main-thread coroutine that requests
 * one page, ends the matching animation, and replaces or extends dataList. The shared page field
 * decides both the request and whether results replace or append, so callers set it before
 * updateNetworkState. EventBus registration in initViews is paired with unregistration in
 * onDestroy, which also cancels the pending job.
 */
package com.zennetor.jwryhcyq.permission

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MainCardAdapter
import app.agreement.AndroidUtils
import app.api.ApiHolder
import app.cache.util.ClickBinder
import app.cache.util.LogUtils
import app.cache.util.NetworkUtils
import app.cache.util.StatusBarUtils
import com.mivalio.model.CallHistoryResponse
import com.mivalio.model.EventMessage
import com.valdavan.callscreen.VideoListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoryVideoListActivity : BaseActivity() {
    /**
     * Read into loadList with !!, so a missing extra throws inside its try block, and the catch
     * then only ends the refresh animation.
     */
    private var subId: String? = null
    /**
     * Each loadList call overwrites this, so onDestroy cancels only the most recent coroutine.
     */
    private var job: Job? = null
    private var adapter: MainCardAdapter? = null
    private var title: String? = ""
    /**
     * Holds every page loaded so far and is the list passed to VideoListActivity on a click.
     */
    private var dataList: MutableList<CallHistoryResponse.DataDTO> = ArrayList()
    /**
     * Zero-based page index. 0 means the next result replaces the list, and anything higher
     * appends to it.
     */
    private var page = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_videolist
    }

    /**
     * The first load runs from here, through the same network check as refresh and retry.
     */
    override fun initAd() {
        updateNetworkState()
    }

    /**
     * Only the retry button passes true, so automatic loads fail silently into the no-network
     * panel.
     */
    private fun updateNetworkState(showToast: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadList()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (showToast!!)
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val relativeLayout = findViewById<RelativeLayout>(R.id.rl_item_top)
        StatusBarUtils.fitStatusBar(this, relativeLayout)
        StatusBarUtils.setLightStatusBar(this, true)
        // Paired with the unregister call in onDestroy, and lets onEvent receive messages.
        EventBus.getDefault().register(this)

        // 获取传递过来的数据
        val intent = intent
        subId = intent.getStringExtra("subid")
        title = intent.getStringExtra("name")
        // 设置标题
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title

        // 设置ReyclerView
        val rcvVideo = findViewById<RecyclerView>(R.id.rcv_video)
        rcvVideo.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        adapter = MainCardAdapter()
        rcvVideo.adapter = adapter


        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }



        val tryAgainButton = findViewById<TextView>(R.id.tv_try_again)
        ClickBinder.bindClick(tryAgainButton, object : ClickBinder.ClickListener {
            override fun onClick() {
                updateNetworkState(true)
            }
        })


        // Refresh resets page to 0 and load-more increments it before the network check, so
        // loadList reads the new value.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0
                updateNetworkState()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                ++page
                updateNetworkState()
            }

        })

    }

    // Loads the current page of the list; page 0 replaces the data, later pages append to it
    private fun loadList() {
        // The request is built only once the app key arrives in this callback.
        AndroidUtils.fetchCallShowAppKey(this) { appKey: String ->
            job = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val dataMap = HashMap<String, Any>()
                    dataMap["a"] = appKey
                    dataMap["id"] = subId!!
                    dataMap["px"] = page
                    dataMap["ps"] = 10
                    // A fresh 32-character hex string for each request: a 36-character UUID with
                    // its 4 dashes removed.
                    dataMap["tc"] =
                        UUID.randomUUID().toString().replace("-", "")
                    val res = ApiHolder(4).getApi().queryColorResult(dataMap)
                    val sf = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    // The animation is ended before the data is checked, so a response with null
                    // data still stops the spinner.
                    if (page == 0)
                        sf?.finishRefresh()
                    else
                        sf?.finishLoadMore()

                    val data = res.data ?: return@launch
                    // With a page size of 10, a full page of 10 keeps load-more enabled, while a
                    // page of 7 disables it.
                    sf?.setEnableLoadMore(data.size >= 10)

                    if (page == 0) {
                        dataList = res.data as MutableList<CallHistoryResponse.DataDTO>
                        adapter?.setNewInstance(dataList)
                        findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                    } else {
                        dataList.addAll(res.data as MutableList<CallHistoryResponse.DataDTO>)
                        adapter?.setList(dataList)
                    }

                    // A tap opens VideoListActivity with the whole accumulated list, the tapped
                    // position, subId and the current page.
                    adapter!!.setOnItemClickListener { adapter, view, position ->
                        VideoListActivity.start(this@CategoryVideoListActivity, dataList, position, subId, page)

                    }
                } catch (e: Exception) {
                    val sf = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    if (page == 0)
                        sf?.finishRefresh()
                    else
                        sf?.finishLoadMore()
                    // Only timeouts and SSL handshake failures switch to the no-network panel.
                    // Other errors leave the current list on screen.
                    if (e is TimeoutException || e is SSLHandshakeException) {
                        sf?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                            View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Cancelling the job stops a pending load from touching views after the activity is gone.
        job?.cancel()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // A "setCallPhone" message redraws every bound card from the existing list, without
        // fetching again.
        if (event.message == "setCallPhone") {
            LogUtils.log("update list " + event.message)
            adapter?.notifyDataSetChanged()
        }
    }


}
