/*
 * Checks the vertical video pager, which is seeded with page 0 of a category fetched from the test
 * server. Swipes move playback to the settled page, and nearing the end appends the next page to
 * the static `videoList`. The tests also cover the sound toggle online and offline, setting a
 * video as the call video (download, sound split into a ring file, stored path, history), setting
 * it as the ringtone, and download-only after a storage refusal. Permission requests are answered
 * by hand through `onRequestPermissionsResult`.
 */
package com.valdavan.callscreen

import android.Manifest
import android.media.RingtoneManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiHolder
import app.cache.util.AgreementPrefs
import app.cache.util.HistoryManager
import app.cache.util.NetworkUtils
import app.download.task.DownloadPaths
import cn.jzvd.Jzvd
import com.mivalio.model.CallHistoryResponse
import com.yl.callshow.soundbyte.R
import host.FakeMediaStore
import host.PostedMessages
import host.TestHost
import host.goOffline
import host.grantCallShow
import host.videoHasSound
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class VideoListActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val posted = PostedMessages()

    /**
     * Fetches one page of ten for category 318630 from the test server. The same call both seeds
     * the pager and gives the expected second page.
     */
    private fun page(index: Int): List<CallHistoryResponse.DataDTO> = runBlocking {
        TestHost.server
        ApiHolder(4).getApi().queryColorResult(mapOf("a" to "k", "id" to "318630", "px" to index, "ps" to 10)).data
    }

    private fun open(position: Int): VideoListActivity {
        TestHost.mediaPlays()
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // A plain caller starts the screen, so the launch intent comes from
        // `VideoListActivity.start` and is then replayed.
        VideoListActivity.start(caller, page(0), position, "318630", 0)
        val activity = Robolectric.buildActivity(VideoListActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private val VideoListActivity.list get() = findViewById<RecyclerView>(R.id.rcv_video_list)

    private fun VideoListActivity.holder(position: Int) =
        list.findViewHolderForAdapterPosition(position) as VideoListActivity.VideoViewHolder

    /** A finger drags the pager to the position and lets go. */
    private fun VideoListActivity.swipeTo(position: Int) {
        // `setScrollState` is private in `RecyclerView`, so the drag and release states are set
        // through reflection around the scroll.
        fun state(value: Int) = ReflectionHelpers.callInstanceMethod<Unit>(list, "setScrollState", ClassParameter.from(Int::class.java, value))
        state(RecyclerView.SCROLL_STATE_DRAGGING)
        // Scrolls by whole page heights from the current first page. For example, from page 1 to
        // page 0 it moves by one page height upwards.
        list.scrollBy(0, list.height * (position - list.getChildAdapterPosition(list.getChildAt(0))))
        shadowOf(Looper.getMainLooper()).idle()
        state(RecyclerView.SCROLL_STATE_IDLE)
    }

    @Test
    fun browseAndPlayPageByPage() {
        val activity = open(1)
        // The current Jzvd player is the one in the settled page's holder.
        assertSame(activity.holder(1).player, Jzvd.CURRENT_JZVD)
        activity.swipeTo(0)
        assertSame(activity.holder(0).player, Jzvd.CURRENT_JZVD)
        activity.swipeTo(2)
        val l = activity.list
        assertSame(activity.holder(2).player, Jzvd.CURRENT_JZVD)
        activity.swipeTo(8)
        // Reaching page 8 of 10 loads the next page, so the list grows to 20 while the category
        // tag stays the same.
        TestHost.waitFor { VideoListActivity.videoList!!.size == 20 }
        assertEquals("318630", VideoListActivity.extraTag)
        assertEquals(page(1).map { it.id }, VideoListActivity.videoList!!.drop(10).map { it.id })

        val voice = activity.findViewById<ImageView>(R.id.iv_voice)
        voice.performClick()
        // While online, the tap turns sound off, stores `isNoVoice` and shows the off icon.
        assertTrue(AgreementPrefs.getBoolean("isNoVoice"))
        assertEquals(R.mipmap.ic_voice_off, shadowOf(voice.drawable).createdFromResId)
        goOffline()
        voice.performClick()
        assertTrue(AgreementPrefs.getBoolean("isNoVoice"))
        // While offline, the tap changes nothing and shows the network toast.
        assertEquals("网络连接异常！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setAsCallVideoDownloadsSeparatesAndStores() {
        // With storage and call-show permissions already granted, the accept button goes straight
        // to the download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        grantCallShow()
        posted.register()
        val activity = open(0)
        val video = VideoListActivity.videoList!![0]
        // Prepares the video's download path through `videoHasSound`.
        videoHasSound(DownloadPaths.getVideoPath(video.url))
        activity.holder(0).ivAccept.performClick()
        TestHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("100%", activity.findViewById<TextView>(R.id.tv_load_percent).text.toString())
        assertTrue(activity.findViewById<View>(R.id.ll_back).isEnabled)
        // A full download leaves a non-empty ring file taken from the video.
        assertTrue(java.io.File(DownloadPaths.getRingPath(video.url)).length() > 0)

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_i_know).performClick()
        assertEquals(DownloadPaths.getVideoPath(video.url), AgreementPrefs.getString("CallPhoneVideo"))
        // Confirming stores the video path, records exactly one history entry, marks the page 已设定
        // and posts `setCallPhone`.
        assertEquals(listOf(video.id), HistoryManager.getHistory().map { it.id })
        assertEquals("已设定", activity.holder(0).tvShow.text.toString())
        assertEquals(listOf("setCallPhone"), posted.messages)
        posted.unregister()
    }

    @Test
    fun setAsRingtoneMakesItTheDefault() {
        // The ringtone is inserted through the fake provider, so its row can be looked up.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val activity = open(0)
        val video = VideoListActivity.videoList!![0]
        videoHasSound(DownloadPaths.getVideoPath(video.url))
        activity.holder(0).tvSet.performClick()
        // Storage is asked for first; the grant goes on with the download.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // The array of zeros answers every permission as granted.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        TestHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ring = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)
        // The default ringtone URI ends in the fake provider's row id, and that row holds the ring
        // file path.
        assertEquals(DownloadPaths.getRingPath(video.url), FakeMediaStore.audio[ring.lastPathSegment!!.toLong()])
    }

    @Test
    fun downloadOnlyAsksForStorageFirst() {
        val activity = open(0)
        activity.holder(0).tvDownload.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // Each value is -1, which is a refusal of every asked permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        // The fragment gets the answers in a HashMap's order, read before write: both make one answer.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is app.ui.dialog.PermissionGuideDialog })
        // The guide dialog names the storage permission.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.contains("储存权限"))

        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        videoHasSound(DownloadPaths.getVideoPath(VideoListActivity.videoList!![0].url))
        // Retries after granting. The two-second click throttle would otherwise drop the second
        // tap.
        Thread.sleep(2100) // the click throttle counts real time
        activity.holder(0).tvDownload.performClick()
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "下载成功" }
        assertNotNull(java.io.File(DownloadPaths.getVideoPath(VideoListActivity.videoList!![0].url)).takeIf { it.exists() })
    }
}
