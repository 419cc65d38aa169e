/*
 * Binds local media items to cache rows. Each row shows a rounded thumbnail fetched from
 * MediaStore by the item id, the duration formatted as minutes and seconds, and an ivUsering
 * marker. The marker is shown when the item's content URI string matches the "CallPhoneVideo"
 * preference. Like the call-history card adapter, it writes that preference during binding when
 * the incoming-call permission check fails.
 */
package app.adapter

import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import app.cache.util.AgreementPrefs
import app.cache.util.PermissionUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mivalio.model.MediaItem
import com.yl.callshow.soundbyte.R

class VideoAdapter : BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.item_cache_layout) {
    override fun convert(holder: BaseViewHolder, item: MediaItem) {

        // A thumbnail is requested only when a content URI exists, and a null bitmap leaves the
        // image view unchanged.
        if (item.contentUri != null) {
            val bitmap =
                MediaStore.Video.Thumbnails.getThumbnail(context.contentResolver, item.id, 1, null)
            if (bitmap != null) {
              var builder: RequestBuilder<Drawable> =  Glide.with(context)
                    .load(bitmap)
                    .transform(
                        RoundedCorners(12)
                    )
                builder.into(
                    holder.getView<View>(R.id.entrance_icon) as ImageView
                )
            }
        }
        // seconds part of the duration, which is given in milliseconds
        val duration = item.duration.toInt() / 1000 % 60
        // and the whole minutes before it: 65000 ms is shown as "01:05".
        val minutes = (item.duration.toInt() / 60000).toString().padStart(2, '0')
        // Seconds below 10 get a leading zero. For example, 125000 ms gives minutes "02" and
        // seconds 5, shown as "02:05"; the minutes are already padded to two digits.
        if (duration < 10) {
            holder.setText(R.id.tv_nam, "$minutes:" + "0$duration")
        } else {
            holder.setText(R.id.tv_nam, "$minutes:$duration")
        }
        // This runs before the marker check, so a failed permission check is seen by that check in
        // the same bind.
        if (!PermissionUtils.canReplaceIncomingCall(context)) {
            AgreementPrefs.put(
                "CallPhoneVideo",
                ""
            )
        }

        // contentUri is turned into a string here, so the marker only appears when the stored
        // value is that same URI string.
        if (item.contentUri.toString() == AgreementPrefs.get("CallPhoneVideo")) {
            holder.setVisible(R.id.ivUsering, true)
        } else {
            holder.setVisible(R.id.ivUsering, false)

        }
    }
}
