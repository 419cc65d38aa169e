/*
 * Prompts the user to open the phone call setting, with a native ad container in the same layout.
 * It plugs into BaseDialog through the layout id, the dim value and null enter and exit animators.
 * In setupViews, the open button notifies the listener and then dismisses, while the close icon
 * only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.agreement.AndroidUtils.loadNative
import com.yl.callshow.soundbyte.R

class PhoneCallSettingDialog(context: Context) : BaseDialog(context) {

    /**
     * Kept in a field and handed to BaseDialog through the layoutId getter.
     */
    private val layoutRes: Int = R.layout.dialog_phone_call_setting

    override val layoutId: Int
        get() = layoutRes

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getListener(): Listener? {
        return listener
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun setupViews() {
        // hostContext must be an Activity, or this cast throws before the ad or the buttons are
        // set up.
        val activity = hostContext as Activity
        val fl_container = findViewById<FrameLayout>(R.id.fl_container)
        val tv_phone_call_set_open = findViewById<TextView>(R.id.tv_phone_call_set_open)
        val iv_phone_call_set_close = findViewById<ImageView>(R.id.iv_phone_call_set_close)
        //预加载原生广告
        loadNative(activity, fl_container, 1)

        tv_phone_call_set_open.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without a listener, the button still closes the dialog.
                if (getListener() != null) {
                    getListener()?.onConfirm()
                }
                dismiss()
            }

        })

        // The close icon never reaches the listener, so the caller cannot tell it apart from the
        // dialog simply going away.
        iv_phone_call_set_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    interface Listener {
        fun onConfirm()
    }

    override val enterAnimator: AnimatorSet?
        get() = null

    override val exitAnimator: AnimatorSet?
        get() = null

}
