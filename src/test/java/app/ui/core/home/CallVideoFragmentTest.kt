/*
 * Drives the home video screen against the test server: columns load with the first selected,
 * videos page twelve at a time, tapping a card opens the video pager and tapping a column reloads
 * its videos, header views open other screens, an offline retry shows the no-network panel, and
 * the card of the current call video gets marked.
 */
package app.ui.core.home

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.util.AgreementPrefs
import app.call.ui.video.RefreshListener
import app.download.task.DownloadPaths
import com.mivalio.model.CategoryResponse
import com.mivalio.model.EventMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.telderix.app.settings.MineActivity
import com.telderix.ringstyle.web.WebActivity
import com.valdavan.callscreen.LocalVideoActivity
import com.valdavan.callscreen.VideoListActivity
import com.yl.callshow.soundbyte.R
import host.TestHost
import host.goOffline
import host.grantCallShow
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallVideoFragmentTest {
    private lateinit var host: FragmentActivity
    private lateinit var fragment: CallVideoFragment

    private fun open() {
        TestHost.server
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = CallVideoFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // open() returns once the video adapter has an item, so each test starts with the first
        // page shown.
        TestHost.waitFor { videos.adapter?.itemCount ?: 0 > 0 }
    }

    private val videos get() = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_video)
    private val columns get() = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_sub)
    private val refresh get() = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private fun names() = (videos.adapter as app.adapter.MainCardAdapter).data.map { it.nm }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idling the main looper first lets the list lay out, so the view holder at that position
     * exists.
     */
    private fun tap(list: RecyclerView, position: Int) {
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun homeLoadsCategoriesAndPagesTheirVideos() {
        open()
        val cols = (columns.adapter as app.adapter.ColumnAdapter).data
        // Names may repeat: the last two columns share one; the first column starts selected.
        assertEquals(listOf("热门", "最新", "炫酷", "卡通", "风景", "美女", "美女"), cols.map { it.name })
        assertTrue(cols[0].isSelected)
        // Three videos per row; the first page holds twelve.
        assertEquals(3, (videos.layoutManager as GridLayoutManager).spanCount)
        assertEquals(12, names().size)
        assertEquals("星空", names()[0])

        // With twelve per page, the second page reaches 24 and the third adds one, after which
        // load more is off.
        RefreshListener(fragment).onLoadMore(refresh)
        TestHost.waitFor { names().size == 24 }
        RefreshListener(fragment).onLoadMore(refresh)
        TestHost.waitFor { names().size == 25 }
        assertFalse(org.robolectric.util.ReflectionHelpers.getField<Boolean>(refresh, "mEnableLoadMore"))
        // Refresh drops back to the first page of 12.
        RefreshListener(fragment).onRefresh(refresh)
        TestHost.waitFor { names().size == 12 }

        // Card 4 opens VideoListActivity; its start position and tag are read from that class, not
        // from the intent.
        tap(videos, 4)
        val pager = shadowOf(host).nextStartedActivity
        assertEquals(VideoListActivity::class.java.name, pager.component?.className)
        assertEquals(4, VideoListActivity.startPosition)
        assertEquals("318630", VideoListActivity.extraTag)

        // The second column loads its 11 videos, and the selection moves within the same list
        // objects read earlier.
        tap(columns, 1)
        TestHost.waitFor { names().size == 11 }
        assertEquals(listOf(false, true), cols.take(2).map(CategoryResponse.DataDTO.ColsDTO::isSelected))
    }

    @Test
    fun theHeaderOpensTheMinePageLocalVideosAndTheIcpPage() {
        open()
        // This local open() shadows the helper: it clicks a view and returns the next started
        // intent.
        fun open(id: Int) = fragment.requireView().findViewById<View>(id).performClick().let { shadowOf(host).nextStartedActivity }
        assertEquals(MineActivity::class.java.name, open(R.id.iv_home_set).component?.className)
        assertEquals(WebActivity::class.java.name, open(R.id.tv_beian).component?.className)
        // Storage read and write permissions are granted before the local videos entry is tapped.
        shadowOf(host.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals(LocalVideoActivity::class.java.name, open(R.id.tv_local_video).component?.className)
    }

    @Test
    fun offlineShowsTheRetryPanel() {
        open()
        // goOffline returns a function that brings the network back, called further down.
        val online = goOffline()
        fragment.requireView().findViewById<View>(R.id.tv_try_again).performClick()
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility)
        // Offline, the retry tap shows a toast and swaps the video grid for the no-network panel.
        assertEquals(View.GONE, videos.visibility)

        // Back online, a retry loads the columns again in place of the old ones.
        online()
        // The old adapter is kept so the wait can spot the new one a reload installs.
        val before = columns.adapter
        Thread.sleep(2100) // the click throttle counts real time
        fragment.requireView().findViewById<View>(R.id.tv_try_again).performClick()
        TestHost.waitFor { columns.adapter !== before }
        assertEquals(7, (columns.adapter as app.adapter.ColumnAdapter).data.size)
        // The column grid's span count equals the number of columns, seven here.
        assertEquals(7, (columns.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun theCallVideoCardIsMarked() {
        grantCallShow()
        open()
        idle()
        val first = (videos.adapter as app.adapter.MainCardAdapter).data[0]
        // The first card starts unmarked; storing its local path as the call video and posting
        // setCallPhone shows the marker once the looper runs.
        assertEquals(View.INVISIBLE, videos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivUsering).visibility)
        AgreementPrefs.putString("CallPhoneVideo", DownloadPaths.getVideoPath(first.url))
        EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
        idle()
        assertEquals(View.VISIBLE, videos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivUsering).visibility)
    }
}
