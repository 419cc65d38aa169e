/*
 * Checks the local video picker against a fake MediaStore provider that maps video ids to
 * durations in milliseconds. Only videos whose length passes the activity's filter are listed, in
 * a two-column grid. Picking one while call-show permissions are granted stores its content URI as
 * the call video, posts `setCallPhone` and finishes. Without those permissions the pick leads to
 * the permission settings screen, and with nothing listed the empty view shows.
 */
package com.valdavan.callscreen

import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.util.AgreementPrefs
import com.yl.callshow.soundbyte.R
import com.zennetor.jwryhcyq.permission.PermissionSettingsActivity
import host.FakeMediaStore
import host.PostedMessages
import host.grantCallShow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaStore

@RunWith(RobolectricTestRunner::class)
class LocalVideoActivityTest {
    /**
     * Records messages posted while it is registered.
     */
    private val posted = PostedMessages()

    @Before
    fun mediaStore() {
        // Runs before each test. It puts the fake provider under the MediaStore authority, stubs
        // thumbnails, and empties the shared video map.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        FakeMediaStore.videos.clear()
    }

    private fun open(): LocalVideoActivity {
        val activity = Robolectric.buildActivity(LocalVideoActivity::class.java).setup().get()
        // Runs the query and list fill that opening the screen posted.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun LocalVideoActivity.tapFirst() {
        val list = findViewById<RecyclerView>(R.id.rcv_local_video)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun theChosenVideoBecomesTheCallVideo() {
        // Of 20 s, 5 s, 30 s and 31 s only two are listed, and id 1 shows first.
        FakeMediaStore.videos.putAll(mapOf(1L to 20_000L, 2L to 5_000L, 3L to 30_000L, 4L to 31_000L))
        grantCallShow()
        posted.register()
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_local_video)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, list.adapter!!.itemCount)

        activity.tapFirst()
        // Confirms the dialog that follows the pick.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_i_know).performClick()
        // The stored value is the external video content URI followed by the chosen id, here 1.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/1", AgreementPrefs.getString("CallPhoneVideo"))
        assertEquals(listOf("setCallPhone"), posted.messages)
        assertTrue(activity.isFinishing)
        posted.unregister()
    }

    @Test
    fun withoutThePermissionsItLeadsToTheSettings() {
        // A single 16 s video is listed, but no call-show permissions are granted, so picking it
        // opens the permission dialog.
        FakeMediaStore.videos[7L] = 16_000L
        val activity = open()
        activity.tapFirst()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_phone_call_set_open).performClick()
        assertEquals(PermissionSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun noFittingVideoShowsTheEmptyView() {
        // A 60 s video is filtered out, so the list hides and the empty view shows.
        FakeMediaStore.videos[9L] = 60_000L
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rcv_local_video).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_no_video).visibility)
    }
}
