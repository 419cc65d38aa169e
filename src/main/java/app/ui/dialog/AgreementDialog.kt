/*
 * Shows the agreement prompt as a themed dialog with a native ad container, and reports the user's
 * choice through a Listener. onCreate inflates the layout, makes the dialog cancelable and then
 * wires the views. Each button click is routed by view id through onClick, which calls the
 * listener before dismissing.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.agreement.AndroidUtils.loadNative
import com.yl.callshow.soundbyte.R

/**
 * Dismissing the dialog by agreeing, by disagreeing, by the close button or by touching outside
 * all close it; agreeing and disagreeing notify the listener.
 */
class AgreementDialog(val activity: Activity) : Dialog(activity, R.style.dialog_default_style), View.OnClickListener {

    /**
     * Null until setListener is called; the buttons still dismiss without it, but nobody is
     * notified.
     */
    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Runs after setContentView, because setupViews looks up its views by id in the inflated
        // layout.
        setupViews()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.agree -> {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener?.onConfirm()
                dismiss()
            }
            R.id.disagree -> {
                listener?.onCancel()
                dismiss()
            }
            // This path, like back or an outside touch, calls neither onConfirm nor onCancel.
            R.id.close_btn -> {
                dismiss()
            }
        }
    }

    interface Listener {
        fun onConfirm()

        /**
         * The empty default body means implementers only have to supply onConfirm.
         */
        fun onCancel() {}
    }

    companion object {
        /**
         * Creates the dialog, attaches the listener and shows it in one call, then returns the
         * dialog so the caller can dismiss it later.
         */
        fun show(activity: Activity, listener: Listener) = AgreementDialog(activity).also {
            it.setListener(listener)
            it.show()
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setupViews() {
        //预加载原生广告
        loadNative(activity, findViewById<FrameLayout>(R.id.fl_container), 1)
        //同意并继续按钮
        findViewById<TextView>(R.id.agree).setOnClickListener(this)
        //不同意，关闭弹框
        findViewById<TextView>(R.id.disagree).setOnClickListener(this)
        //关闭协议弹框
        findViewById<ImageView>(R.id.close_btn).setOnClickListener(this)
    }

}
