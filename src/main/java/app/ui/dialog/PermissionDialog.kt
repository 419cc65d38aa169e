package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import app.ad.controller.loadNativeAd
import app.ad.controller.setOnClick
import com.yl.callshow.soundbyte.R
import kotlinx.android.synthetic.main.dialog_permission.*

class PermissionDialog(val mContext: Context, private var type: Int) : BaseDialog(mContext) {

    private var listener: Listener? = null

    fun setListener(onClickListen: Listener) {
        this.listener = onClickListen
    }

    fun getListener(): Listener? {
        return listener
    }

    fun getType() =
        type
    override fun layoutId() = R.layout.dialog_permission

    override fun getDimAmount() = 0.8f

    override fun initView() {
        // mContext must be an Activity, or this cast throws.
        val activity = mContext as Activity
        //预加载原生广告
        loadNativeAd(activity, fl_g_a, 1)

        // Confirm calls the listener before dismissing; with no listener it only closes.
        tv_sure.setOnClick {
            this.getListener()?.onConfirm()
            this.dismiss()
        }

        tv_cancel.setOnClick {
            this.dismiss()
        }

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

    override fun enterAnimator(): AnimatorSet? {
        return null
    }

    override fun exitAnimator(): AnimatorSet? {
        return null
    }
}
