/*
 * Binds each ImageItem to a tz_feed row, showing its image resource and showing the check mark
 * only while the item is checked.
 */
package app.call.ui.setting

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ringshow.base.R

class ImageAdapter : BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.tz_feed) {

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        holder.setImageResource(R.id.iv_call, item.imageRes)
        if (item.checked) {
            holder.setVisible(R.id.iv_check, true)
        } else {
            holder.setVisible(R.id.iv_check, false)
        }
    }
}
