package app.ui.core.home

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ColumnAdapter
import app.agreement.AndroidUtils
import app.api.ApiHolder
import app.cache.util.LogUtils
import com.mivalio.model.CategoryResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yl.callshow.soundbyte.R
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.feature.main.base.BaseFragment
import app.widget.recycler.adapter.base.BaseAdapter
import app.widget.recycler.adapter.base.listener.OnItemClickListener

class CallVideoFragment : BaseFragment() {


    inner class SubDataCallback : (String)->Unit{
        override fun invoke(it: String) {

            // The launched job is handed to setDataRequest, which keeps this request tied to the
            // fragment.
            setDataRequest(
                this@CallVideoFragment,
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        var p: MutableMap<String, Any> = HashMap()
                        p["a"] = it

                        p["id"] = "318633"


                        p["px"] = 0
                        p["ps"] = 20
                        // Each request gets a fresh 32-character hex token, the UUID with its
                        // dashes removed.
                        p["tc"] = UUID.randomUUID().toString().replace("-","")
                        val response = ApiHolder(4).getApi().querySubColors(p)
                        response.data?.cols?.let { datalist ->

                            var cols = datalist.filter { it.id=="318629" }[0].cols as List<CategoryResponse.DataDTO.ColsDTO>

                            // Group "318629" is left out here because its own sub-columns are
                            // added in its place below.
                            getColsList(this@CallVideoFragment).addAll(datalist.filter { it.id!="318629" })

                            val beauty = cols.filter { it.name=="美女" }
                            // Sub-columns of group "318629" are appended after the other groups,
                            // followed again by those named "美女". Those entries therefore appear
                            // twice in the list, with the same id.
                            getColsList(this@CallVideoFragment).addAll(cols + beauty)

                            // first match of each named category, if present
                            val featuredCols = ArrayList<CategoryResponse.DataDTO.ColsDTO>()
                            // The featured order is fixed as 炫酷, 卡通, 风景. A name with no match is
                            // skipped, so the result holds zero to three entries.
                            if (getColsList(this@CallVideoFragment).firstOrNull { it.name=="炫酷" } != null) {
                                featuredCols.add(getColsList(this@CallVideoFragment).firstOrNull { it.name=="炫酷" }!!)
                            }
                            if (getColsList(this@CallVideoFragment).firstOrNull { it.name=="卡通" } != null) {
                                featuredCols.add(getColsList(this@CallVideoFragment).firstOrNull { it.name=="卡通" }!!)
                            }
                            if (getColsList(this@CallVideoFragment).firstOrNull { it.name=="风景" } != null) {
                                featuredCols.add(getColsList(this@CallVideoFragment).firstOrNull { it.name=="风景" }!!)
                            }
                            setFeaturedCols(this@CallVideoFragment, featuredCols)
                            val recyclerview =
                                requireView().findViewById<RecyclerView>(R.id.rcv_sub)
                            // The span count equals the column count, so every column sits in one
                            // row. An empty list throws here or at the [0] below. That exception
                            // is caught and ignored, since only timeout or SSL failures change the
                            // view.
                            val layoutManager = GridLayoutManager(requireActivity(),getColsList(this@CallVideoFragment).size,GridLayoutManager.VERTICAL,false)
                            recyclerview.layoutManager = layoutManager
                            setVideoInfo(this@CallVideoFragment,ColumnAdapter())
                            recyclerview.adapter = getVideoInfo(this@CallVideoFragment)
                            // The first column starts selected, and its id drives the first video
                            // load in retryLoadVideos.
                            getColsList(this@CallVideoFragment)[0].setSelected(true)
                            setCallPhone(this@CallVideoFragment,getColsList(this@CallVideoFragment)[0].id);

                            LogUtils.d("subid "+getColsList(this@CallVideoFragment)[0].id)
                            getVideoInfo(this@CallVideoFragment)?.updateNetworkView(getColsList(this@CallVideoFragment))
                            retryLoadVideos(this@CallVideoFragment)

                            getVideoInfo(this@CallVideoFragment)?.setOnItemClickListener ( object : OnItemClickListener {
                                override fun onItemClick(adapter: BaseAdapter<*, *>, view: View, position: Int) {
                                    AndroidUtils.loadInterstitial(requireActivity()) { }
                                    setCallPhone(this@CallVideoFragment,getColsList(this@CallVideoFragment)[position].id)


                                    getColsList(this@CallVideoFragment).forEach {
                                        // Selection is matched by id rather than by position, so
                                        // the duplicated entries highlight together whichever copy
                                        // is tapped.
                                        it.setSelected(it.id==getCallPhone(this@CallVideoFragment))
                                    }

                                    LogUtils.d("subid click ${getCallPhone(this@CallVideoFragment)}")

                                    // The refresh mode is reset before the refresh, so the reload
                                    // after a tab switch starts from mode 0.
                                    setRefreshMode(this@CallVideoFragment,0)
                                    val refreshLayout = this@CallVideoFragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    refreshLayout?.Ф0pㆊo()
                                    onNetworkStateRefresh(this@CallVideoFragment)
                                    getVideoInfo(this@CallVideoFragment)?.notifyDataSetChanged()



                                }
                            })
                        }
                    } catch (e: Exception) {
                        // Only a timeout or a failed TLS handshake swaps the list for the
                        // no-network panel. Any other exception is dropped and leaves the screen
                        // as it was.
                        if (e is TimeoutException || e is SSLHandshakeException){

                            val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            refreshLayout?.visibility = View.GONE

                            val ll_no_network = requireView().findViewById<LinearLayout>(R.id.ll_no_network)
                            ll_no_network.visibility = View.VISIBLE
                        }
                    }


                }
            )
        }

    }


}
