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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yl.callshow.soundbyte.R

import network.core.ApiRequest

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.permission.core.PermissionRequester
import app.feature.main.base.BaseFragment
import app.agreement.AndroidUtils
import app.adapter.ColumnAdapter
import app.adapter.MainCardAdapter
import app.ui.dialog.PermissionDialog
import app.ui.dialog.PermissionGuideDialog
import app.tools.core.AdManager
import app.cache.util.AgreementPrefs
import app.tools.core.ClickHelper.bindClick
import app.tools.core.LogUtils
import app.tools.core.NetworkUtils

class CallVideoFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_callvideo
    }

    private var colsList = mutableListOf<CategoryResponse.DataDTO.ColsDTO>()
    private var adapter: MainCardAdapter? = null
    private var videoInfo: ColumnAdapter? = null
    private var dataList = mutableListOf<CallHistoryResponse.DataDTO>()

    private var refreshMode: Int = 0

    private var appKey: String? = null

    private var dataRequest: ApiRequest? = null
    private var secondRequest: ApiRequest? = null


    override fun setupViews() {
        // Arms the one-shot native ad load in onResume; must run before the first resume of this
        // view.
        AgreementPrefs.setFlag("isFirst1", true)
        //Banner
        AdManager.loadBanner(requireActivity(), requireView().findViewById(R.id.rl_callvideo_top))
        // Registration here is paired with unregister in onDestroyView; registering twice without
        // that pairing would make EventBus throw.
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
        requireView().findViewById<ImageView>(R.id.iv_home_set).bindClick(RequestPermissionCallback(this))
        //添加本地视频
        requireView().findViewById<ImageView>(R.id.tv_local_video).bindClick {
            requestCallPermissions()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            ㅾㅻㅾjxㆈb(RefreshListener(this@CallVideoFragment))
        }
        requireView().findViewById<TextView>(R.id.tv_beian).apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            bindClick(BeianClickListener(this@CallVideoFragment))
        }
    }

    /**
     * Delivered on the main thread because the handler touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // Only the "setCallPhone" message is handled; the list redraws in place without refetching
        // data.
        if (event.message == "setCallPhone") {
            LogUtils.log("update list ${event.message}")
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is set true on every setupViews, so the native ad loads on the first resume
        // after each view creation, then the flag is cleared so later resumes skip it.
        if (AgreementPrefs.getFlag("isFirst1")) {
            AgreementPrefs.setFlag("isFirst1", false)
            AndroidUtils.loadNative(requireActivity(), requireView().findViewById(R.id.fl_container))
        }
    }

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
            // refreshMode selects which indicator to stop: 0 ends a pull-to-refresh, any other
            // value ends a load-more, so the spinner does not hang when offline.
            if (refreshMode == 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
        }
    }

    /**
     * Unlike updateNetworkState, this path calls checkPermission rather than loadVideoList, and a
     * toast shows only when the user tapped retry.
     */
    private fun updateNetworkView(isClickRetry: Boolean?) {
        if (NetworkUtils.isNetworkAvailable()) {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            checkPermission()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_video).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // The argument must not be null here, or the !! throws.
            if (isClickRetry!!) Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }

    fun loadVideoList() {
        AndroidUtils.fetchCallShowAppKey(this, SearchHandler(this))
    }

    //请求读写权限
    @SuppressLint("CheckResult")
    private fun requestCallPermissions() {
        val permissions = AndroidUtils.getStoragePermissions()
        // Every storage permission must already be held to skip the dialog.
        if (AndroidUtils.hasPermissions(*permissions)) {
            startActivity<LocalVideoActivity>()
        } else {
            PermissionDialog(requireActivity(), 0).apply {
                setOnConfirmListener(object : PermissionDialog.OnConfirmListener {
                    @SuppressLint("CheckResult")
                    override fun onConfirm() {
                        PermissionRequester(this@CallVideoFragment).request(*AndroidUtils.getStoragePermissions()).subscribe {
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

    private fun checkPermission() {
        AndroidUtils.fetchCallShowAppKey(this, SubDataCallback(this))
    }

    override fun fetchData() {
        checkPermission()
    }

    /**
     * Both requests are cancelled before the view goes away so their callbacks do not reach a
     * destroyed view.
     */
    override fun onDestroyView() {
        // Unregistered before super so no event arrives after the view is torn down.
        EventBus.getDefault().unregister(this)
        dataRequest?.let { it.cancel() }
        secondRequest?.let { it.cancel() }
        super.onDestroyView()
    }

}
