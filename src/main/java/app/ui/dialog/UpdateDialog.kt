package app.ui.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.agreement.click
import com.yl.callshow.soundbyte.R

/** Offers a newer version: updating opens its download; a forced update cannot be put off. */
class UpdateDialog(
    activity: Activity,
    private val versionId: String,
    private val body: String,
    private val url: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override val layoutId get() = R.layout.dialog_tip_action

    override fun setupViews() {
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_title).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = body
        findViewById<TextView>(R.id.tv_sure).text = "立即更新"
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        cancel.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        cancel.click { dismiss() }
        findViewById<TextView>(R.id.tv_sure).click {
            hostContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            if (!mustUpdate) dismiss()
        }
    }
}
