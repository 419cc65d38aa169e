/*
 * Asks the user to grant a permission, choosing the explanation text from the type passed to the
 * constructor, and hosts a native ad container in the same view. The layout, dim value and null
 * animators are supplied to BaseDialog through overrides. In setupViews, confirm notifies the
 * listener and then dismisses, while cancel only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.agreement.AndroidUtils.loadNative
import app.agreement.click
import com.yl.callshow.soundbyte.R

class PermissionDialog(val mContext: Context, private var type: Int) : BaseDialog(mContext) {

    private var listener: Listener? = null

    fun setListener(onClickListen: Listener) {
        this.listener = onClickListen
    }

    fun getListener(): Listener? {
        return listener
    }

    /**
     * Lets callers read which permission this dialog was created for.
     */
    fun getType() =
        type
    override val layoutId get() = R.layout.dialog_permission

    override fun getDimAmount() = 0.8f

    override fun setupViews() {
        // The context must be an Activity; otherwise this cast throws before any view is wired.
        val activity = mContext as Activity
        val fl_g_a = findViewById<FrameLayout>(R.id.fl_g_a)
        val tv_sure = findViewById<TextView>(R.id.tv_sure)
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)
        val tv_content = findViewById<TextView>(R.id.tv_content)
        //预加载原生广告
        loadNative(activity, fl_g_a, 1)

        tv_sure.click {
            this.getListener()?.onConfirm()
            this.dismiss()
        }

        tv_cancel.click {
            this.dismiss()
        }

        // Only 0, 1 and 2 set text, so any other type keeps whatever the layout defines. Type 0
        // puts the app name in front of a request for photo and audio/video access, type 1 asks
        // for storage and type 2 asks for the camera.
        when (type) {
            0 -> {
                tv_content.setText(mContext.getString(com.umeng.umzid.R.string.app_name)+"请求访问您的照片与音视频，用于用户来电视频、铃声的播放和显示")
            }
            1 -> {
                tv_content.setText("需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限")
            }
            2 -> {
                tv_content.setText("该功能需要获取相机权限才可正常使用")
            }
        }
    }

    interface Listener {
        fun onConfirm()
    }

    override val enterAnimator: AnimatorSet?
        get() = null

    override val exitAnimator: AnimatorSet?
        get() = null
}
