package app.cache.util

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telecom.TelecomManager
import app.agreement.hasPermissions

/**
 * The four grants the call show needs: to be the default phone app, which replaces the incoming
 * call screen; to draw over other apps, which shows its video; to write settings, which sets the
 * ringtone; and the phone permissions that keep calls working.
 */
object PermissionUtils {
    fun canReplaceIncomingCall(context: Context) =
        context.getSystemService(TelecomManager::class.java)?.defaultDialerPackage == context.packageName

    fun canDisplayIncomingCallVideo(context: Context) = Settings.canDrawOverlays(context)

    fun canWriteSettings(context: Context) = Settings.System.canWrite(context)

    fun canKeepCallRunning(context: Context) =
        hasPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS)

    /** Both settings pages answer through onActivityResult, where the rows are read again. */
    fun openReplaceIncomingCallSetting(activity: Activity) {
        activity.startActivityForResult(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_DIALER)
            } else {
                Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.packageName)
            }, 1102
        )
    }

    fun openDisplayIncomingCallVideoSetting(activity: Activity) {
        activity.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)), 1103
        )
    }
}
