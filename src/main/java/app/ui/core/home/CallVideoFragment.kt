/*
 * Shows a call-screen video catalogue: a strip of category columns above a three-wide grid of
 * video cards, with pull-to-refresh and load-more. fetchData and the retry button ask AndroidUtils
 * for an app key. SubDataCallback then fetches the columns, selects the first and calls
 * updateNetworkState, which fetches the key again and lets LoadListContinuation load a page for
 * the selected column. subId, refreshMode and dataList are the shared state: the selected column
 * id, the page index (0 means a fresh load) and the cards on screen. Card taps, column taps and
 * the settings icon go through loadInterstitial, and the local-video button checks storage
 * permissions first.
 */
package app.ui.core.home

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivalio.model.CallHistoryResponse
import com.mivalio.model.CategoryResponse
import com.mivalio.model.EventMessage
import com.valdavan.callscreen.LocalVideoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yl.callshow.soundbyte.R

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.tbruyelle.rxpermissions2.RxPermissions
import app.feature.main.base.BaseFragment
import app.agreement.AndroidUtils
import app.adapter.ColumnAdapter
import app.adapter.MainCardAdapter
import app.ui.dialog.PermissionDialog
import app.ui.dialog.PermissionGuideDialog
import app.cache.util.AgreementPrefs
import app.cache.util.ClickBinder
import app.cache.util.ClickBinder.bindClick
import app.cache.util.LogUtils
import app.cache.util.NetworkUtils

import app.agreement.AndroidUtils.loadInterstitial
import app.api.ApiHolder
import app.call.ui.video.IcpClickListener
import app.call.ui.video.RefreshListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telderix.app.settings.MineActivity
import com.valdavan.callscreen.VideoListActivity
import java.io.IOException
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

class CallVideoFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_callvideo
    }

    /**
     * Columns shown in the strip, in display order, and the same list handed to ColumnAdapter, so
     * a tap position indexes straight into it.
     */
    private var colsList = mutableListOf<CategoryResponse.DataDTO.ColsDTO>()
    private var adapter: MainCardAdapter? = null
    private var columnAdapter: ColumnAdapter? = null
    /**
     * Cards on screen. A page-0 load replaces it and later pages append to it.
     */
    private var dataList = mutableListOf<CallHistoryResponse.DataDTO>()

    /**
     * Page index sent as px and also the switch between closing the refresh spinner (0) and the
     * load-more spinner (anything else).
     */
    private var refreshMode: Int = 0

    private var appKey: String? = null

    /**
     * Only the latest column-load job is kept here, and that is the one onDestroyView can cancel.
     */
    private var dataRequest: Job? = null
    private var secondRequest: Job? = null
    /**
     * Id of the selected column, sent as the page request id. It starts as "" and is set once the
     * columns load.
     */
    private var subId: String? ="";

    /** The first of 炫酷, 卡通 and 风景 found among the columns. */
    private var featuredCols = listOf<CategoryResponse.DataDTO.ColsDTO>()


    /**
     * Registers with EventBus, which onDestroyView undoes. The pair must stay balanced, since
     * EventBus throws when the same subscriber registers twice. Setting isFirst1 lets onResume add
     * the second native ad once.
     */
    override fun setupViews() {
        AgreementPrefs.setFlag("isFirst1", true)
        //Banner
        AndroidUtils.loadNative(requireActivity(), requireView().findViewById(R.id.rl_callvideo_top))
        EventBus.getDefault().register(this)


        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager =
            GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
        adapter = MainCardAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = adapter

        //点击重试
        requireView().findViewById<TextView>(R.id.tv_try_again).bindClick {
            updateNetworkView(true)
        }
        //权限设置
        requireView().findViewById<ImageView>(R.id.iv_home_set).bindClick(OpenMineClick())
        //添加本地视频
        requireView().findViewById<ImageView>(R.id.tv_local_video).bindClick {
            requestCallPermissions()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshLoadMoreListener(RefreshListener(this@CallVideoFragment))
        }
        requireView().findViewById<TextView>(R.id.tv_beian).apply {
            paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            bindClick(IcpClickListener(this@CallVideoFragment))
        }
    }

    /**
     * Runs on the main thread. A setCallPhone message only redraws the cards already loaded, with
     * no new request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        if (event.message == "setCallPhone") {
            LogUtils.log("update list ${event.message}")
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before loading, so later resumes skip the fl_container ad until
        // setupViews sets it again.
        if (AgreementPrefs.getFlag("isFirst1")) {
            AgreementPrefs.setFlag("isFirst1", false)
            AndroidUtils.loadNative(requireActivity(), requireView().findViewById(R.id.fl_container))
        }
    }

    /**
     * Used after a column is chosen: online it starts a page load, offline it shows the panel
     * instead.
     */
    private fun updateNetworkState() {
        if (NetworkUtils.isNetworkAvailable()) {
            // 网络可用，显示视频列表，隐藏无网络提示
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            // 刷新视频列表
            loadVideoList()
        } else {
            // 网络不可用，显示无网络提示，隐藏视频列表
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // No request starts when offline, so the spinner that refreshMode says is running has
            // to be closed here.
            if (refreshMode == 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
        }
    }

    /**
     * Retry path: online it reloads the whole column strip, not just the list. Offline it shows a
     * toast only for a retry click. isClickRetry must not be null because of the !!.
     */
    private fun updateNetworkView(isClickRetry: Boolean?) {
        if (NetworkUtils.isNetworkAvailable()) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            checkPermission()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isClickRetry!!) Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fetches the app key again and hands it to SearchHandler, which passes it on as the "a"
     * request parameter.
     */
    fun loadVideoList() {
        AndroidUtils.fetchCallShowAppKey(this, SearchHandler())
    }

    //请求读写权限
    @SuppressLint("CheckResult")
    private fun requestCallPermissions() {
        val permissions = AndroidUtils.getStoragePermissions()
        // Already granted: LocalVideoActivity opens straight away, with no dialog.
        if (AndroidUtils.hasPermissions(*permissions)) {
            startActivity<LocalVideoActivity>()
        } else {
            PermissionDialog(requireActivity(), 0).apply {
                setListener(object : PermissionDialog.Listener {
                    @SuppressLint("CheckResult")
                    override fun onConfirm() {
                        // The system request only runs after the user confirms PermissionDialog. A
                        // denial shows the guide dialog instead.
                        RxPermissions(this@CallVideoFragment).request(*AndroidUtils.getStoragePermissions()).subscribe {
                            if (it.granted) {//允许权限
                                startActivity<LocalVideoActivity>()
                            } else {//只要有一个权限未同意，则不允许使用
                                PermissionGuideDialog(requireActivity()).show()
                            }
                        }
                    }
                })
            }.show()
        }
    }

    /**
     * No permission is checked here. It fetches the key and passes it to SubDataCallback, which
     * rebuilds the columns and then the list.
     */
    private fun checkPermission() {
        AndroidUtils.fetchCallShowAppKey(this, SubDataCallback())
    }

    override fun fetchData() {
        checkPermission()
    }

    /**
     * Unregisters to pair with setupViews and cancels the latest column and page jobs, so they
     * stop updating views that are going away.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        dataRequest?.let { it.cancel() }
        secondRequest?.let { it.cancel() }
        super.onDestroyView()
    }

    /**
     * Receives the app key and loads the columns on the main dispatcher, so it can touch views
     * directly after the request returns.
     */
    inner class SubDataCallback : (String)->Unit{
        override fun invoke(it: String) {

            dataRequest =
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        var p: MutableMap<String, Any> = HashMap()
                        // "a" carries the app key received by this callback.
                        p["a"] = it

                        p["id"] = "318633"


                        // Columns are requested as page 0 with up to 20 entries.
                        p["px"] = 0
                        p["ps"] = 20
                        // A fresh random UUID for each request, with its four dashes removed,
                        // leaving 32 hex characters.
                        p["tc"] = UUID.randomUUID().toString().replace("-","")
                        val response = ApiHolder(4).getApi().querySubColors(p)
                        // Only a non-null list goes on. The group with id 318629 must be present,
                        // because [0] on an empty filter throws and lands in the catch below.
                        response.data?.cols?.let { datalist ->

                            var cols = datalist.filter { it.id=="318629" }[0].cols as List<CategoryResponse.DataDTO.ColsDTO>

                            // Group "318629" is left out here because its own sub-columns are
                            // added in its place below. A retry loads the columns again, so they
                            // replace the old ones.
                            colsList.clear()
                            colsList.addAll(datalist.filter { it.id!="318629" })

                            val beauty = cols.filter { it.name=="美女" }
                            // Example: columns A, G (318629, holding x and y) and B become A, B,
                            // x, y, then any of x and y named 美女 a second time at the end.
                            colsList.addAll(cols + beauty)

                            // first match of each named category, if present
                            val featuredCols = ArrayList<CategoryResponse.DataDTO.ColsDTO>()
                            // Each name check takes the first match in colsList order, so a
                            // sub-column is picked only when no top-level column has that name.
                            if (colsList.firstOrNull { it.name=="炫酷" } != null) {
                                featuredCols.add(colsList.firstOrNull { it.name=="炫酷" }!!)
                            }
                            if (colsList.firstOrNull { it.name=="卡通" } != null) {
                                featuredCols.add(colsList.firstOrNull { it.name=="卡通" }!!)
                            }
                            if (colsList.firstOrNull { it.name=="风景" } != null) {
                                featuredCols.add(colsList.firstOrNull { it.name=="风景" }!!)
                            }
                            this@CallVideoFragment.featuredCols = featuredCols
                            val recyclerview =
                                requireView().findViewById<RecyclerView>(R.id.rcv_sub)
                            // The span count equals the column count, so every column sits in one
                            // row. An empty list throws here or at the [0] below. That exception
                            // is caught and ignored, since only timeout, I/O or HTTP failures
                            // change the view.
                            val layoutManager = GridLayoutManager(requireActivity(),colsList.size,GridLayoutManager.VERTICAL,false)
                            recyclerview.layoutManager = layoutManager
                            columnAdapter = ColumnAdapter()
                            recyclerview.adapter = columnAdapter
                            // The first column is marked selected and its id stored before
                            // updateNetworkState runs, because the page request reads subId.
                            colsList[0].setSelected(true)
                            subId = (colsList[0].id);

                            LogUtils.d("subid "+colsList[0].id)
                            columnAdapter?.setNewInstance(colsList)
                            updateNetworkState()

                            // The listener is attached again on each column load, replacing the
                            // previous one on the new adapter.
                            columnAdapter?.setOnItemClickListener ( object : OnItemClickListener {
                                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                                    AndroidUtils.loadInterstitial(requireActivity()) { }
                                    // The interstitial call gets an empty callback, so the switch
                                    // below goes ahead right away.
                                    subId = (colsList[position].id)


                                    colsList.forEach {
                                        // Selection goes by id, so every column sharing the tapped
                                        // id is marked, including a repeated 美女 entry and its
                                        // original.
                                        it.setSelected(it.id==subId)
                                    }

                                    LogUtils.d("subid click ${subId}")

                                    // Back to page 0 with any load-more closed, so the new
                                    // column's first page replaces the old cards, or the refresh
                                    // spinner closes when offline.
                                    refreshMode = 0
                                    val refreshLayout = this@CallVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    refreshLayout?.finishLoadMore()
                                    updateNetworkState()
                                    columnAdapter?.notifyDataSetChanged()



                                }
                            })
                        }
                    } catch (e: Exception) {
                        // A timeout, a failed TLS handshake or another I/O or HTTP error swaps the
                        // list for the no-network panel. Any other exception is dropped and leaves
                        // the screen as it was.
                        if (e is TimeoutException || e is SSLHandshakeException || e is IOException || e is HttpException){

                            // The whole refresh layout is hidden, not only the grid, so the
                            // no-network panel is all that remains.
                            val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            refreshLayout?.visibility = View.GONE

                            val ll_no_network = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
                            ll_no_network.visibility = View.VISIBLE
                        }
                    }


                }
        }

    }

    /**
     * Skips the key fetch and passes subId itself to SearchHandler, so the page request carries
     * subId under both "a" and "id". A null subId becomes the empty string.
     */
    private fun getDataList() {
        SearchHandler()(subId.orEmpty())
    }

    /**
     * Settings icon: the interstitial runs first, and OpenMineAction then opens MineActivity.
     */
    private inner class OpenMineClick : ClickBinder.ClickListener {
        override fun onClick() {
            loadInterstitial(requireActivity(), OpenMineAction())
        }

        private inner class OpenMineAction : (() -> Unit) {
            override fun invoke() {
                requireActivity().startActivity<MineActivity>()
            }
        }
    }

    /**
     * Sets the page index back to 0, so the next result replaces dataList rather than appending.
     */
    inner class ResetPageAction : () -> kotlin.Unit {
        override fun invoke() {
            refreshMode = 0
            getDataList()
        }
    }

    /**
     * Example: from page 0, two calls request px 1 and then px 2, and each result is appended to
     * dataList.
     */
    inner class NextPageAction : () -> kotlin.Unit {
        override fun invoke() {
            refreshMode = refreshMode + 1
            getDataList()
        }
    }

    /**
     * Each call overwrites secondRequest, so onDestroyView can cancel only the latest page job.
     */
    private inner class SearchHandler : ((String) -> kotlin.Unit) {

        override fun invoke(it: String) {
            secondRequest =
                CoroutineScope(Dispatchers.Main).launch { LoadListContinuation(it).run() }

        }
    }

    /**
     * Loads one page for subId. refreshMode is both the px sent and the choice between replacing
     * and appending.
     */
    inner class LoadListContinuation(private val it: String) {
        suspend fun run() {
            try {
                val params = HashMap<String, Any>()
                params["a"] = it
                // subId is "" at first and set by the column load. The !! throws only if a column
                // id was null, and the catch below takes that.
                params["id"] = subId!!
                params["px"] = (refreshMode)
                // The page size of 12 must match the load-more check below.
                params["ps"] = (12)
                params["tc"] = (UUID.randomUUID().toString().replace("-", ""))

                val result = ApiHolder(4).getApi().queryColorResult(params)

                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                // The spinner is closed before the data check, so it also stops when the data
                // comes back null.
                if (refreshLayout != null) {
                    if (refreshMode == 0) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }

                val data = result.data
                if (data == null) {
                    return
                }

                // A page shorter than the page size (12) means there is nothing more to load.
                val smartRefresh = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                smartRefresh?.setEnableLoadMore(data.size >= 12)


                if (refreshMode == 0) {
                    val mainList = data as MutableList<CallHistoryResponse.DataDTO>
                    // The returned list becomes dataList itself, so later load-more pages append
                    // into it.
                    dataList = mainList
                    adapter?.setNewInstance(dataList)
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0);
                } else {
                    // Appends and hands the whole list back. With three full pages of 12, pages 0
                    // to 2 give 36 cards.
                    dataList.addAll(data as MutableList<CallHistoryResponse.DataDTO>)
                    adapter?.setList(dataList)
                }


                // The card listener is attached after every page load.
                adapter!!.setOnItemClickListener(ItemClickHandler())
            } catch (e: Exception) {
                val rootView = view
                val refreshLayout = rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                if (refreshLayout != null) {
                    if (refreshMode == 0) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }

                // Unlike the column load, plain I/O and HTTP errors here only close the spinner
                // and keep the current cards.
                if (e is TimeoutException || e is SSLHandshakeException) {
                    rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.visibility = View.GONE
                    rootView!!.findViewById<LinearLayout>(R.id.ll_no_network)
                        .visibility = View.VISIBLE
                }
            }
        }

        /**
         * A card tap goes through the interstitial, and OpenPosition then opens the player list at
         * that card.
         */
        inner class ItemClickHandler : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val activity = requireActivity()
                loadInterstitial(activity, OpenPosition(position))
            }

            private inner class OpenPosition(private val position: Int) : () -> kotlin.Unit {

                override fun invoke() {
                    // Hands over the whole loaded list, the tapped position, the column id and the
                    // current page index.
                    VideoListActivity.start(
                        requireActivity(),
                        dataList,
                        position,
                        subId,
                        refreshMode
                    )
                }
            }

        }
    }
}
