/*
 * Tests the call-video history screen and the feedback screen. History entries are built from JSON
 * with Gson and stored through HistoryManager. The video whose download path is saved under
 * CallPhoneVideo is the one marked as in use. The edit button turns into delete in edit mode.
 * Confirming a deletion rewrites the stored history, clears the in-use path when that video goes,
 * and posts a message that PostedMessages records. The feedback test sends its request to the
 * TestHost server and reads the received body back from it.
 */
package com.telderix.app.settings

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.util.AgreementPrefs
import app.cache.util.HistoryManager
import app.download.task.DownloadPaths
import com.google.gson.Gson
import com.mivalio.model.CallHistoryResponse
import com.valdavan.callscreen.VideoListActivity
import com.yl.callshow.soundbyte.R
import host.PostedMessages
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallHistoryActivityTest {
    /**
     * Records messages posted between register() and unregister().
     */
    private val posted = PostedMessages()

    /**
     * Only id, name and URL are set. The name is the id with an n prefix, so a row's text shows
     * which entry it holds.
     */
    private fun video(id: String) = Gson().fromJson(
        """{"id":"$id","nm":"n$id","url":"http://h/$id.mp4"}""", CallHistoryResponse.DataDTO::class.java
    )

    /**
     * Idles the looper after setup so the list binds its rows.
     */
    private fun open() = Robolectric.buildActivity(CallHistoryActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private val CallHistoryActivity.list get() = findViewById<RecyclerView>(R.id.rcv_call_history)

    @Test
    fun editSelectAndDeleteTheCallVideo() {
        // Added out of order as 2, 1, 3; the screen lists them as 1, 2, 3.
        listOf("2", "1", "3").forEach { HistoryManager.add(video(it)) }
        // Marks video 1 as the in-use call video through its download path.
        AgreementPrefs.putString("CallPhoneVideo", DownloadPaths.getVideoPath("http://h/1.mp4"))
        posted.register()
        val history = open()
        assertEquals(2, (history.list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(3, history.list.adapter!!.itemCount)
        val first = history.list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("n1", first.findViewById<TextView>(R.id.tv_nam).text.toString())
        // Only the in-use video shows the in-use badge, and it is the first row.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ivUsering).visibility)
        history.list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(VideoListActivity::class.java.name, shadowOf(history).nextStartedActivity.component?.className)
        // The pager gets the whole list in shown order, plus the tapped index.
        assertEquals(listOf("1", "2", "3"), VideoListActivity.videoList!!.map { it.id })
        assertEquals(1, VideoListActivity.startPosition)

        history.findViewById<View>(R.id.tv_edit).performClick()
        assertEquals("删除", history.findViewById<TextView>(R.id.tv_edit).text.toString())
        // Selects the first row, video 1; the next tap on the button, now delete, asks for
        // confirmation.
        first.findViewById<CheckBox>(R.id.cb_check).performClick()
        history.findViewById<View>(R.id.tv_edit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(listOf("2", "3"), HistoryManager.getHistory().map { it.id })
        // Removing the in-use video empties the stored path and posts setCallPhone.
        assertEquals("", AgreementPrefs.getString("CallPhoneVideo"))
        assertEquals(listOf("setCallPhone"), posted.messages)
        posted.unregister()
    }

    @Test
    fun noHistoryShowsTheEmptyView() {
        val history = open()
        // With no history, the list and the edit button are hidden and the empty view shows.
        assertEquals(View.GONE, history.list.visibility)
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.ll_no_video).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.tv_edit).visibility)
    }

    @Test
    fun feedbackIsSentOrRefusedWhenEmpty() {
        val server = TestHost.server
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting empty feedback is refused with a toast.
        assertEquals("反馈内容不能为空~", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.et_feedback).setText("希望多些卡通视频")
        Thread.sleep(2100) // the click throttle counts real time
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        // The screen finishes once the request completes, so the wait covers the network round
        // trip.
        TestHost.waitFor { feedback.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The server's last received feedback carries the typed text in its content field.
        assertEquals("希望多些卡通视频", server.feedback.last().get("content").asString)
    }
}
