/*
 * Covers the video browsing screens, which load from the TestHost server. The category screen
 * shows a row of columns over a two-column video grid that loads ten videos per page, and it has a
 * retry for when the network is off. The single-category screen lists one category's videos.
 * Loading is asynchronous, so each check waits with TestHost.waitFor until the adapter holds the
 * data. Tapping a video starts the pager screen, and what it was handed is read from the pager's
 * static fields.
 */
package com.telderix.app.permission

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ColumnAdapter
import app.adapter.MainCardAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.yl.callshow.soundbyte.R
import com.zennetor.jwryhcyq.permission.CategoryVideoListActivity
import host.TestHost
import host.goOffline
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import com.valdavan.callscreen.VideoListActivity as Pager

@RunWith(RobolectricTestRunner::class)
class BrowseScreensTest {
    private fun android.app.Activity.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Names of the videos in the grid's adapter, or an empty list while no adapter is set.
     */
    private fun android.app.Activity.videos() = (list(R.id.rcv_video).adapter as MainCardAdapter?)?.data?.map { it.nm } ?: emptyList()
    /**
     * Scrolls first and idles the looper, so the row is laid out and has a view holder to click.
     */
    private fun android.app.Activity.tapVideo(position: Int) {
        list(R.id.rcv_video).scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list(R.id.rcv_video).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun categoriesWithoutOneChildPagedInTwoColumns() {
        TestHost.server
        val browse = Robolectric.buildActivity(VideoListActivity::class.java).setup().get()
        TestHost.waitFor { browse.videos().isNotEmpty() }
        val cols = (browse.list(R.id.rcv_sub).adapter as ColumnAdapter).data
        assertEquals(listOf("热门", "最新", "炫酷", "卡通", "风景"), cols.map { it.name })
        // Videos are laid out in two columns.
        assertEquals(2, (browse.list(R.id.rcv_video).layoutManager as GridLayoutManager).spanCount)
        // The first page holds ten videos.
        assertEquals(10, browse.videos().size)

        // The user pulls up at the end of the list.
        val refresh = browse.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The layout's private load-more listener is called directly, as the pull gesture would
        // call it.
        ReflectionHelpers.getField<OnLoadMoreListener>(refresh, "mLoadMoreListener").onLoadMore(refresh)
        // A second page of ten brings the total to 20.
        TestHost.waitFor { browse.videos().size == 20 }

        browse.tapVideo(13)
        assertEquals(Pager::class.java.name, shadowOf(browse).nextStartedActivity.component?.className)
        // The pager gets the tapped position and the page count reached so far; after one
        // load-more the page number is 1.
        assertEquals(13, Pager.startPosition)
        assertEquals(1, Pager.pageNumber)
    }

    @Test
    fun aRetryBackOnlineListsTheCategoriesOnce() {
        TestHost.server
        val browse = Robolectric.buildActivity(VideoListActivity::class.java).setup().get()
        TestHost.waitFor { browse.videos().isNotEmpty() }
        // goOffline cuts the network and returns a function that restores it.
        val online = goOffline()
        browse.findViewById<View>(R.id.tv_try_again).performClick()
        // A retry while offline shows the no-network view.
        assertEquals(View.VISIBLE, browse.findViewById<View>(R.id.ll_no_network).visibility)
        online()
        val before = browse.list(R.id.rcv_sub).adapter
        Thread.sleep(2100) // the click throttle counts real time
        browse.findViewById<View>(R.id.tv_try_again).performClick()
        // A successful retry sets a new adapter on the column list, so the wait compares it with
        // the old one by identity.
        TestHost.waitFor { browse.list(R.id.rcv_sub).adapter !== before }
        // Five columns, not ten, shows the categories were listed once and not appended to the
        // first load; the span count matches them.
        assertEquals(5, (browse.list(R.id.rcv_sub).adapter as ColumnAdapter).data.size)
        assertEquals(5, (browse.list(R.id.rcv_sub).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun oneCategoryListedUnderItsName() {
        TestHost.server
        // The category id and name travel as intent extras, and the screen's title shows the name.
        val intent = Intent(RuntimeEnvironment.getApplication(), CategoryVideoListActivity::class.java)
            .putExtra("subid", "318642").putExtra("name", "卡通")
        val list = Robolectric.buildActivity(CategoryVideoListActivity::class.java, intent).setup().get()
        TestHost.waitFor { list.videos().isNotEmpty() }
        assertEquals("卡通", list.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("小熊", "猫咪", "恐龙"), list.videos())
        list.tapVideo(2)
        assertEquals(Pager::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        // The pager receives the category id through its static extraTag.
        assertEquals("318642", Pager.extraTag)
    }
}
