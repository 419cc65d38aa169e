/*
 * Builds a two-state tip dialog on top of BaseDialog. It supplies BaseDialog with its layout, a
 * width ratio of 0.8 and no enter or exit animators. setupViews loads a native view into
 * fl_container, fills the sure button, title and content text according to type, and wires the two
 * buttons. The confirm listener is set only through setOnConfirmClickListener, because the
 * property's setter is private.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import app.agreement.AndroidUtils
import com.yl.callshow.soundbyte.R

class TipDialog(context: Context, var type: Int) : BaseDialog(context) {
    var confirmListener: OnConfirmClickListener? = null
        private set
    interface OnConfirmClickListener {
        fun onConfirm()
    }

    fun setOnConfirmClickListener(onClickListen: OnConfirmClickListener) {
        confirmListener = onClickListen
    }

    /**
     * These four values are handed to BaseDialog; nothing in this class reads them itself.
     */
    override val layoutId: Int
        get() = R.layout.dialog_tip_action
    override val widthRatio: Float
        get() = 0.8f
    override val enterAnimator: AnimatorSet?
        get() = null
    override val exitAnimator: AnimatorSet?
        get() = null

    override fun setupViews() {
        // hostContext must be an Activity, otherwise this cast or the assertion throws.
        val activity = (hostContext as Activity?)!!
        AndroidUtils.loadNative(activity, findViewById<FrameLayout>(R.id.fl_container), 1)
        // type 1 is the final confirmation, any other value the first notice
        if (type == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            // Html.fromHtml turns the font tag into a coloured span, so only the tagged part of
            // the content appears in #FF3E3E.
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }
        // The listener runs before dismiss. When none is set, this button only closes the dialog,
        // just as cancel does.
        AndroidUtils.setOnClick(findViewById<TextView>(R.id.tv_sure)) {
            confirmListener?.onConfirm()
            dismiss()
        }
        AndroidUtils.setOnClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

}
