/*
 * Shows a centred, cancellable confirmation dialog whose layout also hosts a view that
 * AndroidUtils.loadNative fills into fl_container. Cancel only closes the dialog. Confirm calls
 * the optional listener field and then closes the dialog, so callers set listener before the user
 * can tap confirm.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.agreement.AndroidUtils
import com.yl.callshow.soundbyte.R

class ConfirmDialog(val activity: Activity) : Dialog(activity, R.style.dialog) {
    var listener :OnConfirmListener? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        // Colour 0 is fully transparent, replacing the theme's window background.
        window.setBackgroundDrawable(ColorDrawable(0))
        initView()
    }

    fun initView() {
        AndroidUtils.loadNative(activity, findViewById<FrameLayout>(R.id.fl_container),1)
        findViewById<View>(R.id.tv_cancel).setOnClickListener(DialogClickListener())
        findViewById<View>(R.id.tv_confirm).setOnClickListener(DialogClickListener())
    }

    /**
     * One class handles both buttons by checking the clicked view's id, and each button gets its
     * own instance.
     */
    internal inner class DialogClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val i = v.id
            if (i == R.id.tv_cancel) {
                dismiss()
            } else if (i == R.id.tv_confirm) {
                // With no listener set, confirm behaves the same as cancel.
                if (listener != null) {
                    listener!!.onConfirm()
                }
                dismiss()
            }
        }
    }
    interface OnConfirmListener{
         fun onConfirm()
    }
}
