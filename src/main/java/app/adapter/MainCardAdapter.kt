/*
 * Binds each call-history entry to a card. The card shows a preview image loaded from pvurl with
 * 12px rounded corners, and the nm text. It also shows an ivUsering marker only when the path
 * DownloadPaths derives from item.url equals the value stored under the "CallPhoneVideo"
 * preference. Binding can also write that preference, when the incoming-call permission check
 * fails.
 */
package app.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.cache.util.AgreementPrefs
import app.cache.util.PermissionUtils
import app.download.task.DownloadPaths
import app.image.ImageLoader
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mivalio.model.CallHistoryResponse
import com.yl.callshow.soundbyte.R

class MainCardAdapter() :
    BaseQuickAdapter<CallHistoryResponse.DataDTO, BaseViewHolder>(R.layout.item_main_recent_video) {
    override fun convert(holder: BaseViewHolder, item: CallHistoryResponse.DataDTO) {
        val imageView: ImageView = holder.getView<View>(R.id.entrance_icon) as ImageView
        // A missing preview URL leaves the image view as it was.
        if (!TextUtils.isEmpty(item.pvurl)) {
            val builder = ImageLoader.with().load(item.pvurl)
            builder.transform(
                RoundedCorners(12)
            )
            builder.into(imageView)
        }
        if (!TextUtils.isEmpty(item.nm)){
            holder.setText(R.id.tv_nam,item.nm)
        }
        // This runs on every bind, before the comparison below, so when the check fails the
        // comparison reads the value just written.
        if (!PermissionUtils.canReplaceIncomingCall(context)) {
                AgreementPrefs.put(
                    "CallPhoneVideo",
                    ""
                )
            }

        if (DownloadPaths.getVideoPath(item.url) == AgreementPrefs.get("CallPhoneVideo")) {
            holder.setVisible(R.id.ivUsering, true)
        } else {
            holder.setVisible(R.id.ivUsering, false)
        }


    }

}
