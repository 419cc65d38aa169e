/*
 * Shows a full-screen status dialog with a success or failure icon and text, and calls an optional
 * listener when acknowledged. onCreate sets the layout and then runs showStatus, which loads
 * native content into fl_container and branches on status.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.agreement.AndroidUtils
import com.yl.callshow.soundbyte.R

class StatusDialog(
    private val activity: Activity,

    private val status: Int = 0

) : Dialog(activity, R.style.FullScreenDialogAct), View.OnClickListener {
    private var listener: ActionListener? = null

    /**
     * Registered only on tv_i_know, so the listener fires once per acknowledgement before
     * dismissal.
     */
    override fun onClick(v: View) {
        listener?.onAction()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_status)
        // Outside touches and back are both disabled, leaving tv_i_know as the way to close.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        showStatus()
    }

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    fun showStatus() {
        AndroidUtils.loadNative(
            activity, findViewById(R.id.fl_container), 1
        )
        // Only 0 counts as success; any other value shows the failure icon and text.
        if (status == 0) {
            findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.success)
            (findViewById<TextView>(R.id.tv_status)).text = "尊享奇妙来电"
        } else {
            findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.fail)
            (findViewById<TextView>(R.id.tv_status)).text = "未开通相应权限，设置失败"
        }
        findViewById<TextView>(R.id.tv_i_know).setOnClickListener(this)
    }


    interface ActionListener {
        fun onAction()
    }

}
