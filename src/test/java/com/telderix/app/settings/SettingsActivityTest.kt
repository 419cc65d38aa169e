/*
 * Drives the settings screen end to end under Robolectric: version check and update dialog, cache
 * clearing, the push switch, and the two ways of ending the app. Each test builds the activity
 * through `open`, taps views, answers the newest dialog through `dialogTap`, and reads toasts,
 * preferences and files. Account cancellation and agreement revocation only take effect after the
 * main looper's clock is moved on three seconds. That wait is why they check state both before and
 * after `idleFor`.
 */
package com.telderix.app.settings

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.agreement.AgreementStore
import app.cache.util.AgreementPrefs
import app.cache.util.CacheUtils
import app.cache.util.HistoryManager
import app.cache.util.SpHelper
import com.google.gson.Gson
import com.mivalio.model.CallHistoryResponse
import com.yl.callshow.soundbyte.R
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * The Robolectric application, used for the cache directory and for granting permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): SettingsActivity {
        // Reads `TestHost.server` before the activity is built, so the server is in place when
        // setup starts any request.
        TestHost.server
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun SettingsActivity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Always acts on the most recently shown dialog, so a chain of dialogs must be answered in the
     * order they open.
     */
    private fun dialogTap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun aNewerVersionOpensTheUpdateDialog() {
        val settings = open()
        // The installed version is 1.0.0, while the update check answers with 1.1.0, which is
        // newer and so opens the dialog.
        assertEquals("V 1.0.0", settings.text(R.id.iv_update_right))
        settings.tap(R.id.rl_update)
        // The check answers off the main thread, so the test polls until the dialog is showing.
        TestHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("发现新版本 V1.1.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        dialogTap(R.id.tv_sure)
        // Confirming starts an activity whose data URI names the downloaded apk.
        assertTrue(shadowOf(settings).nextStartedActivity.data.toString().endsWith("media/callshow.apk"))
    }

    @Test
    fun clearCacheAndThePushSwitch() {
        // Empties the cache first, so the size label starts at 0.00B and a tap only toasts instead
        // of asking.
        CacheUtils.clearCache(app)
        val settings = open()
        assertEquals("0.00B", settings.text(R.id.iv_sz_qchc))
        settings.tap(R.id.rl_sz_qchc)
        assertEquals("您的应用已经很干净了！", ShadowToast.getTextOfLatestToast())

        // Writes 1536 bytes into the cache, so the next tap finds something to clear and opens the
        // confirm dialog.
        File(app.cacheDir, "a.bin").writeBytes(ByteArray(1536))
        Thread.sleep(2100) // the click throttle counts real time
        settings.tap(R.id.rl_sz_qchc)
        dialogTap(R.id.agree)
        assertEquals("0.00B", settings.text(R.id.iv_sz_qchc))
        assertFalse(File(app.cacheDir, "a.bin").exists())

        // Setting the check state directly, without a click, is enough to write the `push`
        // preference.
        settings.findViewById<CheckBox>(R.id.cb_push).isChecked = true
        assertTrue(SpHelper.instance.getBoolean("push", false))
    }

    @Test
    fun cancellingTheAccountClearsAndEndsTheApp() {
        // Write permission lets the cancellation delete the `callshow` folder on external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AgreementStore.setAgreed(true)
        SpHelper.instance.putBoolean("push", true)
        // Seeds one history entry and a video file, so the reset of both can be seen after
        // cancellation.
        HistoryManager.add(Gson().fromJson("""{"id":"1","url":"http://h/1.mp4"}""", CallHistoryResponse.DataDTO::class.java))
        val folder = File(Environment.getExternalStorageDirectory(), "callshow/video").apply { mkdirs() }
        File(folder, "old.mp4").writeText("x")
        val settings = open()
        settings.tap(R.id.rl_delete)
        // The first confirmation opens a second dialog titled 确认注销, and the second confirmation
        // carries out the cancellation.
        dialogTap(R.id.tv_sure)
        assertEquals("确认注销", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString())
        dialogTap(R.id.tv_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Right after the toast nothing has been cleared yet, because the reset waits for the
        // three seconds announced in the toast.
        assertTrue(AgreementStore.isAgreed())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AgreementStore.isAgreed())
        assertFalse(SpHelper.instance.getBoolean("push", true))
        assertEquals("", AgreementPrefs.getString("history_manager"))
        assertFalse(File(Environment.getExternalStorageDirectory(), "callshow").exists())
        // The last step of the delayed work is killing the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun revokingTheAgreementEndsTheAppToo() {
        AgreementStore.setAgreed(true)
        val settings = open()
        // Revoking the agreement needs one confirmation, unlike cancellation, which needs two.
        settings.tap(R.id.rl_delete_user)
        dialogTap(R.id.tv_sure)
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(AgreementStore.isAgreed())
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
