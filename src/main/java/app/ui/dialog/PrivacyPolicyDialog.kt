/*
 * Confirms that the user wants to withdraw consent to the privacy policy and user agreement, with
 * a native ad container in the same layout. The dialog only builds the warning text and leaves the
 * consequences to its Listener. Confirm calls onConfirm and then dismisses, while cancel only
 * dismisses. Any work that follows withdrawal therefore happens in the caller's onConfirm.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.agreement.AndroidUtils.loadNative
import app.agreement.click
import com.widget.span.TextSpanBuilder
import com.yl.callshow.soundbyte.R

class PrivacyPolicyDialog(context: Context) : BaseDialog(context) {

    private var listener: Listener? = null

    fun setListener(onClickListen: Listener) {
        this.listener = onClickListen
    }

    fun getListener(): Listener? {
        return listener
    }

    override val layoutId get() = R.layout.dialog_privacy_policy

    override fun getDimAmount() = 0.8f

    override fun setupViews() {
        // hostContext is cast to Activity for the ad call, while the app name strings below come
        // from the dialog's own context.
        val activity = hostContext as Activity
        val fl_container = findViewById<FrameLayout>(R.id.fl_container)
        val tv_sure = findViewById<TextView>(R.id.tv_sure)
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)
        val tv_content = findViewById<TextView>(R.id.tv_content)
        //预加载原生广告
        loadNative(activity, fl_container, 1)

        tv_sure.click {
            this.getListener()?.onConfirm()
            this.dismiss()
        }

        tv_cancel.click {
            this.dismiss()
        }

        //内容
        val builder = TextSpanBuilder.of(tv_content)
        builder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        builder.append(context.getString(com.umeng.umzid.R.string.app_name))
        builder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        builder.append(context.getString(com.umeng.umzid.R.string.app_name))
        builder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        builder.append(context.getString(com.umeng.umzid.R.string.app_name))
        builder.append("的服务。确定撤销?")
        builder.build()
    }

    interface Listener {
        fun onConfirm()
    }

    override val enterAnimator: AnimatorSet?
        get() = null

    override val exitAnimator: AnimatorSet?
        get() = null
}
