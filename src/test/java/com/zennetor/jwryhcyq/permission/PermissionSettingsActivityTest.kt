/*
 * Robolectric test of PermissionSettingsActivity. With write settings denied before setup, all
 * four rows show the pending label and the header counts four. Each row opens its system page
 * (role request, overlay, write settings) or asks for CALL_PHONE. After grantCallShow, a result
 * returned from the role page refreshes the rows and the count.
 */
package com.zennetor.jwryhcyq.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.yl.callshow.soundbyte.R
import host.grantCallShow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionSettingsActivityTest {
    @Test
    fun rowsShowWhatIsMissingOpenTheirPagesAndRefreshOnReturn() {
        // The activity is built but not yet set up, so the app-op mode can be set on its
        // AppOpsManager before it reads it.
        val controller = Robolectric.buildActivity(PermissionSettingsActivity::class.java)
        val activity = controller.get()
        shadowOf(activity.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.packageName, AppOpsManager.MODE_ERRORED)
        controller.setup()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        for (row in listOf(R.id.tv_replace_incoming_call_interface, R.id.tv_display_incoming_call_video,
                R.id.tv_modify_incoming_call_ring, R.id.tv_running_keep_call_normally)) {
            assertEquals("去开启", text(row))
        }
        // Four missing grants give "4项".
        assertEquals("4项", text(R.id.set_permission_total))
        assertEquals("权限待开启", text(R.id.set_permission_total_state))

        activity.findViewById<View>(R.id.replace_incoming_call_interface).performClick()
        // The role intent is kept so that its result can be delivered back later.
        val role = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("android.app.role.action.REQUEST_ROLE", role.action)
        activity.findViewById<View>(R.id.display_incoming_call_video).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivityForResult.intent.action)
        activity.findViewById<View>(R.id.modify_incoming_call_ring).performClick()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        activity.findViewById<View>(R.id.running_keep_call_normally).performClick()
        // The last row asks for the permission at runtime instead of opening a page.
        assertTrue(Manifest.permission.CALL_PHONE in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // The grants change while the activity stays resumed; only the delivered result is
        // expected to refresh the rows.
        grantCallShow()
        shadowOf(activity).receiveResult(role, Activity.RESULT_OK, null)
        assertEquals("已开启", text(R.id.tv_replace_incoming_call_interface))
        // A granted row is disabled.
        assertFalse(activity.findViewById<View>(R.id.replace_incoming_call_interface).isEnabled)
        assertEquals("已开启", text(R.id.tv_display_incoming_call_video))
        // The count drops to 1, not 0: grantCallShow leaves the write-settings app-op at the
        // MODE_ERRORED set above.
        assertEquals("1项", text(R.id.set_permission_total))
    }
}
