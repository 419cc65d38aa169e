/*
 * Drives the app's dialogs inside one Robolectric activity: each dialog is built, shown through
 * shown() and then read or clicked by view id. The first test checks that the type number passed
 * to each dialog's constructor picks its text, and what each dialog shows when no type is given.
 * The second test shares one counter across six listeners. On each dialog it taps the dismissing
 * control before the confirming one, so a total of six means exactly one call per dialog. It then
 * checks that the guide dialog's confirm opens the app details settings screen and closes the
 * dialog.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.yl.callshow.soundbyte.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own set-up
     * activity to host its dialogs.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Every listener in the second test increments this one counter, so any stray or missing call
     * shows up in the final count.
     */
    private var calls = 0

    /**
     * Shows the dialog and returns it with its own static type, so the call can be chained into
     * text() or tap() or kept for a later show.
     */
    private fun <T : Dialog> T.shown() = apply { show() }
    /**
     * Reads the view's current text as a String so it compares with plain literals; an id the
     * layout lacks gives null and fails the test.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * performClick runs the click listener at once on the calling thread, so its effects can be
     * checked on the next line.
     */
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun permissionDialogsSayWhatTheirTypeAsks() {
        assertTrue(PermissionDialog(activity, 0).shown().text(R.id.tv_content).startsWith("来电秀请求访问您的照片与音视频"))
        assertTrue(PermissionDialog(activity, 1).shown().text(R.id.tv_content).contains("存储权限"))
        assertEquals("该功能需要获取相机权限才可正常使用", PermissionDialog(activity, 2).shown().text(R.id.tv_content))
        // Types 1 to 4 are mapped in order, so the list comparison checks both each title and
        // which type gives it.
        val titles = (1..4).map { PermissionTipDialog(activity, it).shown().text(R.id.permission_tip_wm_title) }
        assertEquals(listOf("无法使用相机", "无法使用存储权限", "无法使用位置权限", "下载失败"), titles)
        assertTrue(PermissionGuideDialog(activity, 1).shown().text(R.id.tv_content).contains("启用发送短信"))
        // With no type argument the guide dialog shows the storage text, which differs from the
        // text for type 1.
        assertTrue(PermissionGuideDialog(activity).shown().text(R.id.tv_content).contains("中启用储存权限"))
        assertEquals("确认注销", TipDialog(activity, 1).shown().text(R.id.tv_title))
        assertEquals("注销提示", TipDialog(activity, 0).shown().text(R.id.tv_title))
        assertEquals("未开通相应权限，设置失败", StatusDialog(activity, 1).shown().text(R.id.tv_status))
        assertEquals("尊享奇妙来电", StatusDialog(activity).shown().text(R.id.tv_status))
    }

    @Test
    fun listenersHearOnlyTheConfirmingButton() {
        // Each dialog below first gets its non-confirming control tapped; a listener call there
        // would push the count above six.
        val permission = PermissionDialog(activity, 0).apply { setListener(object : PermissionDialog.Listener { override fun onConfirm() { calls++ } }) }
        permission.shown().tap(R.id.tv_cancel)
        // The dialog is shown again before the second tap because the first tap may have dismissed
        // it.
        permission.shown().tap(R.id.tv_sure)
        val tip = PermissionTipDialog(activity, 2).apply { setListener(object : PermissionTipDialog.ActionListener { override fun onAction() { calls++ } }) }
        tip.shown().tap(R.id.bt_quit)
        tip.shown().tap(R.id.bt_cancle)
        val agreement = AgreementDialog(activity).apply { setListener(object : AgreementDialog.Listener { override fun onConfirm() { calls++ } }) }
        agreement.shown().tap(R.id.disagree)
        // The agreement dialog has two non-confirming controls, and both are tried before agree.
        agreement.shown().tap(R.id.close_btn)
        agreement.shown().tap(R.id.agree)
        val phone = PhoneCallSettingDialog(activity).apply { setListener(object : PhoneCallSettingDialog.Listener { override fun onConfirm() { calls++ } }) }
        phone.shown().tap(R.id.iv_phone_call_set_close)
        phone.shown().tap(R.id.tv_phone_call_set_open)
        // ConfirmDialog takes its listener through a property, not a setter.
        val confirm = ConfirmDialog(activity).apply { listener = object : ConfirmDialog.OnConfirmListener { override fun onConfirm() { calls++ } } }
        confirm.shown().tap(R.id.tv_cancel)
        confirm.shown().tap(R.id.tv_confirm)
        val privacy = PrivacyPolicyDialog(activity).apply { setListener(object : PrivacyPolicyDialog.Listener { override fun onConfirm() { calls++ } }) }
        privacy.shown().tap(R.id.tv_cancel)
        privacy.shown().tap(R.id.tv_sure)
        // Six dialogs with one confirming tap each: an extra call from a cancel or close, or a
        // missing call from a confirm, changes this number.
        assertEquals(6, calls)
        // Confirming the privacy dialog also dismisses it.
        assertFalse(privacy.isShowing)

        val guide = PermissionGuideDialog(activity).shown()
        guide.tap(R.id.tv_sure)
        // Robolectric records started activities on the activity's shadow instead of launching
        // them, so the intent's action can be read here.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(guide.isShowing)
    }
}
