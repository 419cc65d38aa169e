/*
 * Exercises the wish feature through its three screens: the calendar tab that counts stored
 * wishes, the edit screen opened through WishEditActivity.start, and the wish list. TagStore is
 * the persisted wish list that tests seed first and read back after saving. AgreementPrefs holds
 * the wish_id counter. Started activities are caught on the caller's shadow and rebuilt from that
 * intent, so each screen gets the same extras the app passes. Repeated taps on save are throttled
 * by real elapsed time, so the tests sleep between them.
 */
package com.app.wishlist.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.cache.util.AgreementPrefs
import app.feature.main.tag.CalendarFragment
import app.feature.main.tag.ContentItem
import app.feature.main.tag.TagStore
import com.wish.core.screens.YearMonthDayPicker
import com.yl.callshow.soundbyte.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WishTest {
    /**
     * Runs queued main-looper work, such as RecyclerView layout passes and posted updates, before
     * views are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)
    /**
     * Rows get view holders only after a layout pass, so the looper is idled first; a position
     * that is still unbound fails on the !! operator.
     */
    private fun RecyclerView.item(position: Int): View {
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * start() builds its intent from a plain caller activity, and the edit screen is then launched
     * with that same intent.
     */
    private fun edit(wish: ContentItem): WishEditActivity {
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        WishEditActivity.start(caller, wish)
        return Robolectric.buildActivity(WishEditActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    @Test
    fun theTabCountsWishesAndOpensTheScreens() {
        // One stored wish makes the tab's counter read 1.
        TagStore.addTag(ContentItem(1, description = "看海"))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = CalendarFragment()
        // commitNow attaches the fragment synchronously, so requireView() works right after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        idle()
        assertEquals("1", tab.requireView().findViewById<TextView>(R.id.tv_number).text.toString())
        tab.requireView().findViewById<View>(R.id.tv_xy).performClick()
        assertEquals(WishEditActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        tab.requireView().findViewById<View>(R.id.tv_xyc).performClick()
        assertEquals(WishActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun aNewWishNeedsContentAndTakesTags() {
        AgreementPrefs.put("wish_id", 7)
        val page = edit(ContentItem())
        assertEquals("记录心愿", page.text(R.id.tv_title))
        // A new wish shows the current time, formatted to the minute, as its written date.
        assertEquals("写于" + SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()), page.text(R.id.tv_date))
        // Saving with empty content is refused with a toast.
        page.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("愿望内容不能为空~", ShadowToast.getTextOfLatestToast())

        val tags = page.findViewById<RecyclerView>(R.id.rv_tag)
        // Before any tag is added, the tag list shows a label row at position 0, and the last row
        // opens the add dialog.
        assertEquals("标签", tags.item(0).findViewById<TextView>(R.id.tv_tag_content).text.toString())
        // The empty tag goes first and is refused. The two real tags then go in, each through a
        // dialog opened from the last row.
        for (tag in listOf("", "旅行", "读书")) {
            tags.item(tags.adapter!!.itemCount - 1).performClick()
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_tag_content).setText(tag)
            dialogView(R.id.tv_save).performClick()
        }
        // Valid tags raise no toast, so the latest toast is still the refusal of the empty tag.
        assertEquals("标签内容不能为空~", ShadowToast.getTextOfLatestToast())
        // The latest tag dialog shows two tags counted against a limit of six.
        assertEquals("2/6", (dialogView(R.id.tv_count) as TextView).text.toString())
        // New tags go to the front, so they appear in reverse order of entry, and the add entry
        // stays last.
        assertEquals(listOf("读书", "旅行", "add"), page.tags)
        // Deleting position 1 removes the tag entered first.
        tags.item(1).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(listOf("读书", "add"), page.tags)

        page.findViewById<EditText>(R.id.et_content).setText("去看海")
        Thread.sleep(2100) // the click throttle counts real time
        page.findViewById<View>(R.id.tv_save).performClick()
        // single() also asserts that the save stored exactly one wish.
        val saved = TagStore.loadTags().single()
        assertEquals(1, saved.position)
        assertEquals("去看海", saved.description)
        assertEquals(listOf("读书"), saved.tags)
        assertTrue(page.isFinishing)
    }

    @Test
    fun theListOpensAWishToCompleteDateAndDelete() {
        // The stored wish has id 3, a written date and one tag. The wish_id counter is set
        // separately, to 5.
        TagStore.addTag(ContentItem(3, "2024-05-01 10:00", "学吉他", tags = listOf("音乐")))
        AgreementPrefs.put("wish_id", 5)
        val list = Robolectric.buildActivity(WishActivity::class.java).setup().get()
        val wishes = list.findViewById<RecyclerView>(R.id.rv_wish)
        val row = wishes.item(0)
        assertEquals("学吉他", row.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("写于2024-05-01 10:00", row.findViewById<TextView>(R.id.tv_tv).text.toString())
        row.performClick()
        val page = Robolectric.buildActivity(WishEditActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("编辑心愿", page.text(R.id.tv_title))
        assertEquals("学吉他", page.text(R.id.et_content))
        assertEquals(listOf("音乐", "add"), page.tags)
        // The completion-time row stays hidden until the wish is marked done.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_complete_time).visibility)

        page.findViewById<View>(R.id.tv_yes).performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_complete_time).visibility)
        page.findViewById<View>(R.id.tv_complete_time).performClick()
        // The date dialog's picker holds three NumberPicker wheels as its first children, in year,
        // month, day order.
        val picker = ShadowDialog.getLatestDialog().findViewById<YearMonthDayPicker>(R.id.select_year_month_day)
        val wheels = (0 until 3).map { picker.getChildAt(it) as NumberPicker }
        // Sets 2025, 3, 31 and then moves the month to 2 while the day is still 31. The picker
        // must clamp the day to 28, as February 2025 has 28 days. Plain setValue does not notify
        // listeners, so setValueInternal with true is called so each change reaches the picker as
        // a scroll would.
        for ((wheel, value) in wheels.zip(listOf(2025, 3, 31)) + (wheels[1] to 2)) {
            ReflectionHelpers.callInstanceMethod<Unit>(wheel, "setValueInternal",
                ClassParameter.from(Int::class.java, value), ClassParameter.from(Boolean::class.java, true))
        }
        dialogView(R.id.tv_sure).performClick()
        // The month and day are shown without zero padding.
        assertEquals("2025-2-28", page.text(R.id.tv_complete_time))
        page.findViewById<View>(R.id.tv_save).performClick()
        val saved = TagStore.loadTags().single()
        // The completion date is stored in the item's level, count and rank fields, and the
        // position keeps the wish's own 3.
        assertEquals(listOf(3, 2025, 2, 28), listOf(saved.position, saved.level, saved.count, saved.rank))
        assertTrue(saved.isSelected)
        // The edit leaves the counter at the newest wish's id.
        assertEquals(5, AgreementPrefs.getInt("wish_id"))

        // Delete asks for confirmation; bt_quit confirms, after which the store is empty and a
        // toast reports success.
        page.findViewById<View>(R.id.tv_delete).performClick()
        dialogView(R.id.bt_quit).performClick()
        assertEquals(0, TagStore.loadTags().size)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }
}
