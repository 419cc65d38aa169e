/*
 * Shows a screen of category tabs over a two-column, paged grid of videos, with a no-network panel
 * that replaces the grid when loading fails. initAd runs the first network check, and when online
 * loadCategories fetches the tabs, selects the first one and calls loadVideos. Pull-to-refresh,
 * load-more and tab taps change page or selectedId and then go through refresh into loadVideos.
 * The fields page, selectedId, dataList and the two jobs are shared by these callbacks. onDestroy
 * undoes the EventBus registration made in initViews and cancels both requests.
 */
package com.telderix.app.permission

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.mivalio.model.CallHistoryResponse
import com.mivalio.model.CategoryResponse
import com.mivalio.model.EventMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zennetor.jwryhcyq.base.BaseActivity
import com.valdavan.callscreen.VideoListActivity as VideoPreviewActivity
import com.yl.callshow.soundbyte.R

import app.adapter.ColumnAdapter
import app.adapter.MainCardAdapter
import app.agreement.AndroidUtils
import app.api.ApiHolder
import app.cache.util.ClickBinder
import app.cache.util.LogUtils
import app.cache.util.NetworkUtils
import app.cache.util.StatusBarUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.IOException
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLHandshakeException

import retrofit2.HttpException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoListActivity : BaseActivity() {

    var adapter: MainCardAdapter? = null
    var subAdapter: ColumnAdapter? = null
    /**
     * Zero-based page index sent as "px". Pull-to-refresh and tab taps set it to 0, load-more adds
     * one, and a failed load-more takes it back.
     */
    var page: Int = 0
    /**
     * Id of the selected tab. loadVideos force-unwraps it, and loadCategories sets it before its
     * first call to loadVideos.
     */
    var selectedId: String? = null
    var subList: MutableList<CategoryResponse.DataDTO.ColsDTO> = mutableListOf()
    /**
     * Videos shown in the grid and handed to the preview screen. Page 0 replaces it with the
     * response list, and later pages append to it.
     */
    var dataList: MutableList<CallHistoryResponse.DataDTO> = mutableListOf()

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_classify_top))
        StatusBarUtils.setLightStatusBar(this, true)
        // subList starts empty each time the views are set up.
        subList.clear()
        // Must stay paired with the unregister call in onDestroy, or the bus keeps a reference to
        // the finished activity.
        EventBus.getDefault().register(this)

        findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        adapter = MainCardAdapter()
        findViewById<RecyclerView>(R.id.rcv_video).adapter = adapter

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val tvTryAgain = findViewById<TextView>(R.id.tv_try_again)
        // Passing true makes showNetworkState show a toast if the device is still offline after
        // the tap.
        ClickBinder.bindClick(tvTryAgain, object : ClickBinder.ClickListener {
            override fun onClick() {
                showNetworkState(true)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 0 makes loadVideos replace the grid instead of appending to it.
                page = 0
                refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                refresh()
            }
        })
    }

    override fun initAd() {
        // Starts the whole chain: the network check, then the categories, then the first page of
        // videos.
        showNetworkState()
    }

    override fun getLayoutId(): Int {
        return R.layout.ac_video_list
    }

    /**
     * Each launch uses a new CoroutineScope that is not tied to the activity, so these handles are
     * the only way to stop the requests; onDestroy cancels both.
     */
    var subListJob: Job? = null
    var listJob: Job? = null

    /**
     * showToast is read only when offline, and only a true value shows the toast.
     */
    fun showNetworkState(showToast: Boolean? = false) {
        if (NetworkUtils.isNetworkAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadCategories()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (showToast!!) {
                Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadCategories() {
        // The request is built inside the callback because it needs the app key delivered there.
        AndroidUtils.fetchCallShowAppKey(this) { appKey ->
            subListJob =
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val map: MutableMap<String, Any> = HashMap()
                        map["a"] = appKey
                        map["id"] = "318633"
                        map["px"] = 0
                        // Asks for page 0 with up to 20 columns.
                        map["ps"] = 20
                        val guid = UUID.randomUUID().toString()
                        // A random UUID without its dashes gives a 32-character hex value that
                        // changes with each request.
                        map["tc"] = guid.replace("-", "")
                        val categoryResponse =
                            ApiHolder(4).getApi().querySubColors(map)

                        // When cols is null, nothing is changed and no videos are requested.
                        if (categoryResponse.data?.cols != null) {
                            val cols = categoryResponse.data?.cols!!.filter {
                                it.id != "318629"
                            }

                            // The children of column 318629 become tabs, but that column does not.
                            // For cols [A, B, 318629{C, D}], subList becomes [A, B, C, D]. If no
                            // column has that id, get(0) throws; that exception is not one of the
                            // network types, so the screen stays as it is.
                            var sp = categoryResponse.data?.cols!!.filter {
                                it.id == "318629"
                            }.get(0).cols as List<CategoryResponse.DataDTO.ColsDTO>

                            // A retry loads the categories again, so they replace the old ones.
                            subList.clear()
                            subList.addAll(cols)

                            // forEach walks the list sp held when the loop began. Each "sp - it"
                            // builds a new list without that element, so removing items during the
                            // loop is allowed.
                            sp.forEach {
                                if (it.name == "美女") {
                                    sp = sp - it
                                }
                            }

                            subList.addAll(sp)

                            // The span count equals the number of tabs, so all tabs sit in a
                            // single row.
                            findViewById<RecyclerView>(R.id.rcv_sub).layoutManager =
                                GridLayoutManager(
                                    this@VideoListActivity,
                                    subList.size,
                                    RecyclerView.VERTICAL,
                                    false
                                )
                            subAdapter = ColumnAdapter()
                            findViewById<RecyclerView>(R.id.rcv_sub).adapter = subAdapter

                            // The first tab is selected by default, and its id drives the first
                            // video request.
                            subList[0].selected = true
                            selectedId = subList[0].id
                            LogUtils.log("subid ${subList[0].id}")
                            subAdapter?.setNewInstance(subList)

                            // Runs before the tab click listener is attached, so the first page
                            // starts loading as soon as the tabs are shown.
                            loadVideos()

                            subAdapter?.setOnItemClickListener(object :
                                OnItemClickListener {
                                override fun onItemClick(
                                    adapter: BaseQuickAdapter<*, *>,
                                    view: View,
                                    position: Int
                                ) {
                                    // 取消其他项的选中状态
                                    selectedId = subList.get(position).id
                                    // Recomputing every flag from selectedId keeps exactly one tab
                                    // highlighted.
                                    subList.forEach { item ->
                                        item.selected =
                                            item.id == selectedId
                                    }
                                    LogUtils.log("subid click ${selectedId}")
                                    page = 0
                                    // Stops any load-more animation that is still running for the
                                    // previous tab before the new tab's page 0 is requested.
                                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                                    refresh()
                                    // Redraws the tabs so the new highlight appears.
                                    subAdapter?.notifyDataSetChanged()
                                }
                            })
                        }

                    } catch (e: Exception) {
                        // Timeouts, TLS handshake failures and other I/O or HTTP errors switch to
                        // the no-network panel, whose retry loads the categories again. Any other
                        // error leaves the screen unchanged.
                        if (e is TimeoutException || e is SSLHandshakeException || e is IOException || e is HttpException) {
                            // 只在网络请求失败时显示提示
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.ll_no_network).visibility =
                                View.VISIBLE
                        }
                    }

                }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        subListJob?.cancel()
        listJob?.cancel()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. Only the "setCallPhone" message redraws the grid, and no data
     * is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        if (event.message == "setCallPhone") {
            LogUtils.log("update list ${event.message}")
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Performs the same online check as showNetworkState, but reloads only the videos and never
     * shows a toast.
     */
    private fun refresh() {
        if (NetworkUtils.isNetworkAvailable()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadVideos()
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    private fun loadVideos() {
        AndroidUtils.fetchCallShowAppKey(this) { appKey ->// 在这里使用获取到的appKey
            // A request still running for another category or page is dropped first.
            listJob?.cancel()
            listJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val map: MutableMap<String, Any> = HashMap()
                    map["a"] = appKey
                    // The current tab and page are read when the callback runs, not when the user
                    // acted.
                    map["id"] = selectedId!!
                    map["px"] = page
                    // The page size of 10 is also the limit used below to detect the last page.
                    map["ps"] = 10
                    val guid = UUID.randomUUID().toString()
                    map["tc"] = guid.replace("-", "")
                    val videoResponse =
                        ApiHolder(4).getApi().queryColorResult(
                            map
                        )

                    // Closes the indicator that matches the action that started the request,
                    // refresh for page 0 and load-more otherwise.
                    if (page == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }

                    // A null data field leaves the grid and load-more state unchanged.
                    videoResponse.data?.let { dataList ->
                        if (dataList.size < 10) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(
                                false
                            )
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                        }

                        if (page == 0) {
                            // The response list itself becomes dataList, so later pages append to
                            // that list.
                            this@VideoListActivity.dataList =
                                dataList as MutableList<CallHistoryResponse.DataDTO>
                            adapter?.setNewInstance(this@VideoListActivity.dataList)
                            findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                        } else {
                            this@VideoListActivity.dataList.addAll(
                                dataList as MutableList<CallHistoryResponse.DataDTO>
                            )
                            adapter?.setList(this@VideoListActivity.dataList)
                        }

                        // The listener is attached again after each successful response. It hands
                        // the preview screen the full list, the tapped position, the tab id and
                        // the current page.
                        adapter!!.setOnItemClickListener(object : OnItemClickListener {
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<*, *>,
                                view: View,
                                position: Int
                            ) {
                                VideoPreviewActivity.start(this@VideoListActivity, this@VideoListActivity.dataList, position, selectedId, page)
                            }
                        })
                    }
                } catch (e: Exception) {
                    // Example: if page 3 fails on load-more, page goes back to 2, so the next
                    // load-more asks for 3 again. A failure on page 0 keeps page at 0.
                    if (page == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        // The failed page is asked for again on the next load-more.
                        page--
                    }

                    // Only timeouts and TLS handshake failures switch to the no-network panel
                    // here. Other I/O and HTTP errors leave the current grid on screen, unlike in
                    // loadCategories.
                    if (e is TimeoutException || e is SSLHandshakeException) {
                        // 只在网络请求失败时显示提示
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                    }
                }
            }

        }
    }
}
