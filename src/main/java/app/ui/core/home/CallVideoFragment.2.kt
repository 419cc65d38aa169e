package app.ui.core.home

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.recycler.base.core.BaseRecyclerAdapter
import app.adapter.recycler.base.core.listener.OnItemClickListener
import app.ads.interstitial.loadInterstitial
import app.net.api.Api
import app.widget.dialog.PermissionDialog
import com.telderix.app.settings.SettingsActivity2
import com.valdavan.callscreen.VideoListActivity
import com.mivalio.model.CallHistoryResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yl.callshow.soundbyte.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import support.intent.internals.core.ActivityStarter
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

class CallVideoFragment : Fragment() {
    private var callPhone: String? ="";
    private var dataList: MutableList<CallHistoryResponse.DataDTO> =
        ArrayList()
    private var adapter: BaseRecyclerAdapter<CallHistoryResponse.DataDTO, *>? = null
    private var refreshMode: Int = 0
    private var secondRequest: Job? = null

    private fun getDataList() {
        SearchHandler()(callPhone.orEmpty())
    }

    private inner class RequestPermissionCallback : PermissionDialog.Callback {
        override fun onClick() {
            loadInterstitial(requireActivity(), OpenVideoActivityAction())
        }

        private inner class OpenVideoActivityAction : (() -> Unit) {
            override fun invoke() {
                ActivityStarter.start(requireActivity(), SettingsActivity2::class.java, emptyArray())
            }
        }
    }

    private inner class ResetPageAction : () -> kotlin.Unit {
        override fun invoke() {
            // Going back to page 0 makes the response replace the list instead of being appended
            // to it.
            refreshMode = 0
            getDataList()
        }
    }

    private inner class NextPageAction : () -> kotlin.Unit {
        override fun invoke() {
            // refreshMode doubles as the page index, so load-more asks for the next page.
            refreshMode = refreshMode + 1
            getDataList()
        }
    }

    private inner class SearchHandler : ((String) -> kotlin.Unit) {

        override fun invoke(it: String) {
            // Each search starts a new coroutine on the main thread and keeps only the latest job.
            secondRequest =
                CoroutineScope(Dispatchers.Main).launch { LoadListContinuation(it).run() }

        }
    }

    inner class LoadListContinuation(private val it: String) {
        suspend fun run() {
            try {
                val params = HashMap<String, Any>()
                params["a"] = it
                val cc = callPhone!!
                params["id"] = cc
                // Zero-based page index taken from refreshMode, with a fixed page size of 12.
                params["px"] = (refreshMode)
                params["ps"] = (12)
                // A new random token with the hyphens removed is sent with each request, for
                // example 32 hex characters.
                params["tc"] = (UUID.randomUUID().toString().replace("-", ""))

                val result = Api(4).getApiService().videoPhoneLink(params)

                val cc3 = view
                val refreshLayout = cc3?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                if (refreshLayout != null) {
                    // Page 0 came from pull-to-refresh and any other page from load-more, so the
                    // matching indicator is stopped.
                    if (refreshMode == 0) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }

                val cc2 = result.data
                // With no data the refresh indicator is already stopped but the list and load-more
                // state are left as they were.
                if (cc2 == null) {
                    return
                }

                // A page shorter than the page size (12) means there is nothing more to load.
                val cc4 = view
                val smartRefresh = cc4?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                // Load-more stays on only while a full page comes back; a page with fewer than 12
                // items turns it off.
                smartRefresh?.setEnableLoadMore(cc2.size >= 12)


                if (refreshMode == 0) {
                    // The response list itself becomes the backing list, so later pages are
                    // appended to it in place.
                    val mainList = cc2 as MutableList<CallHistoryResponse.DataDTO>
                    dataList = mainList
                    adapter?.setNewInstance(dataList)
                    // A fresh first page replaces the whole list, so the view is scrolled back to
                    // the top.
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0);
                } else {
                    dataList.addAll(cc2 as MutableList<CallHistoryResponse.DataDTO>)
                    adapter?.setList(dataList)
                }


                val cc5 = adapter
                // The click listener is set again after every successful load.
                cc5!!.setOnItemClickListener(ItemClickHandler())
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

                // Only timeout and TLS handshake failures swap the list for the no-network layout;
                // other errors just stop the indicator.
                if (e is TimeoutException || e is SSLHandshakeException) {
                    rootView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.visibility = View.GONE
                    rootView!!.findViewById<LinearLayout>(R.id.ll_no_network)
                        .visibility = View.VISIBLE
                }
            }
        }

        inner class ItemClickHandler : OnItemClickListener {
            override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View, position: Int) {
                val activity = requireActivity()
                // The video list opens only once the interstitial step has run its callback.
                loadInterstitial(activity, OpenPosition(position))
            }

            private inner class OpenPosition(private val position: Int) : () -> kotlin.Unit {

                override fun invoke() {
                    // The whole list, the tapped position and the current page are passed on.
                    VideoListActivity.start(
                        requireActivity(),
                        dataList,
                        position,
                        callPhone,
                        refreshMode
                    )
                }
            }

        }
    }

}
