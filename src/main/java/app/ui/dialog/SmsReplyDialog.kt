package app.ui.dialog

import android.app.Activity
import android.telephony.SmsManager
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import app.agreement.click
import app.cache.util.ToastUtil
import com.yl.callshow.soundbyte.R

/** Replies to a caller with a text message. */
class SmsReplyDialog(activity: Activity, private val number: String?) : BaseDialog(activity) {

    override val layoutId get() = R.layout.dialog_sms_reply

    override fun setupViews() {
        val content = findViewById<EditText>(R.id.et_sms_content)
        findViewById<TextView>(R.id.tv_cancel).click { dismiss() }
        findViewById<TextView>(R.id.tv_send).click {
            if (TextUtils.isEmpty(content.text)) {
                ToastUtil.show("短信内容不能为空")
                return@click
            }
            hostContext.getSystemService(SmsManager::class.java).sendTextMessage(number, null, content.text.toString(), null, null)
            ToastUtil.show("短信已发送")
            dismiss()
        }
    }
}
