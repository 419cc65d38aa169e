/*
 * Shows a permission hint dialog whose title and settings-path message are picked by an integer
 * code. setupViews first hands the fl_container view to AndroidUtils.loadNative, then fills both
 * TextViews for codes 1 to 4; any other code leaves the layout's own text. The messages embed the
 * app name read from the string resource class imported from com.umeng.umzid. The cancel button
 * notifies the optional ActionListener and then dismisses, while the quit button only dismisses.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.TextView
import app.agreement.AndroidUtils

import com.umeng.umzid.R.string
import com.yl.callshow.soundbyte.R

class PermissionTipDialog(context: Context, private var permissionType: Int) :
    BaseDialog(context) {
    private var listener: ActionListener? = null
    private var context: Context? = context

    override val layoutId: Int
        get() = R.layout.dl_permission_tip

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // hostContext is force-cast to Activity, so this dialog must be built with an Activity
        // context; a null hostContext throws here.
        AndroidUtils.loadNative(
            (hostContext as Activity?)!!, findViewById(R.id.fl_container),
            1
        )
        // Codes 2 and 4 both point the user to the storage permission, but 4 uses a
        // download-failure title.
        when (permissionType) {
            1 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(string.app_name) + "】>【权限】>【相机】中启用照相机"
            }
            2 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
            }
            3 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用位置权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(string.app_name) + "】>【权限】>【位置】中启用位置权限"
            }
            4 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "下载失败"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(string.app_name) + "】>【权限】>【存储】中启用储存权限"
            }
        }

        // Only this button reaches the listener, and it is called before dismiss so the callback
        // runs while the dialog is still showing.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            listener?.onAction()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener { dismiss() }
    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    override fun getFooterView(): Nothing? {
        return null
    }

    /**
     * Background dim factor on the 0 to 1 scale.
     */
    override fun getDimAmount(): Float {
        return 0.8f
    }

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    fun getListener(): ActionListener? {
        return listener
    }


    interface ActionListener {
        fun onAction()
    }

}
