/*
 * Puts each string of the list, unchanged, into the tv_nam text view of an item_hot_text row.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yl.callshow.soundbyte.R

class TextAdapter() :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hot_text) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_nam, item)
    }

}
