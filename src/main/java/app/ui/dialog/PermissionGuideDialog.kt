/*
 * Shows a dialog telling the user where in system settings to enable a permission, with a button
 * that opens this app's details page. The type argument picks the text: 1 for sending SMS, any
 * other value for storage. Both buttons dismiss the dialog.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import app.agreement.AndroidUtils
import app.agreement.click
import com.widget.span.TextSpanBuilder
import com.yl.callshow.soundbyte.R

/*
 * Dialog explicando necesidad de modificar configuracion + boton para ir a settings.
 */
class PermissionGuideDialog(private val activity: Activity, private val type: Int = 0) : BaseDialog(activity) {

    override val layoutId: Int = R.layout.dialog_permission_guide

    /**
     * A dim amount of 1 fully darkens the area behind the dialog.
     */
    override fun getDimAmount(): Float = 1f

    override val enterAnimator: AnimatorSet? = null

    override val exitAnimator: AnimatorSet? = null

    override fun setupViews() {
        AndroidUtils.loadNative(activity, findViewById(R.id.fl_a_container), 1)
        // Both branches build the same settings path with the app name inserted; only the last
        // step differs, Info and SMS sending for type 1, Permissions then Storage otherwise.
        if (type == 1) {
            val hl = TextSpanBuilder.of(findViewById(R.id.tv_content))
            hl.append("在【设置】>【应用程序】>【")
            hl.append(activity.getString(com.umeng.umzid.R.string.app_name))
            hl.append("】>【信息】> 启用发送短信 ")
            hl.build()
        } else {
            val hl = TextSpanBuilder.of(findViewById(R.id.tv_content))
            hl.append("在【设置】>【应用程序】>【")
            hl.append(activity.getString(com.umeng.umzid.R.string.app_name))
            hl.append("】>【权限】>【存储】中启用储存权限 ")
            hl.build()
        }


        findViewById<TextView>(R.id.tv_sure).click {
            // Targets this package's system details screen, where permissions can be granted; the
            // dialog is dismissed right after the screen is started.
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            i.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(i)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }
}
