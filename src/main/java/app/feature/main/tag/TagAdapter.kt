/*
 * Binds a list of tag strings into chip views and treats the literal item "add" as the button for
 * creating a tag. Clicks on the chip root and its delete icon are registered as child clicks, so
 * the owner handles them through the adapter's child-click listener. The type passed in decides
 * whether real tags show a delete icon.
 */
package app.feature.main.tag

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yl.callshow.soundbyte.R

class TagAdapter(context: Context, val type:Int) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_tag
) {

    init {
        addChildClickViewIds(R.id.cl_root)
        addChildClickViewIds(R.id.iv_delete)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // "add" is the placeholder item for creating a new tag
        if (item == "add") {
            holder.setVisible(R.id.iv_add, true)
            holder.setText(R.id.tv_tag_content, "标签")
            holder.getView<ImageView>(R.id.iv_delete).visibility = View.INVISIBLE
        }else {
            holder.setGone(R.id.iv_add, true)
            holder.setText(R.id.tv_tag_content, item)
            // Both branches set the same background and text color; only type 1 makes the delete
            // icon visible.
            if(type == 1){
                holder.setBackgroundResource(R.id.cl_root, R.drawable.b_round_16dp_black)
                holder.setTextColor(R.id.tv_tag_content,context.getColor(R.color.white))
                holder.getView<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            }else {
                holder.setBackgroundResource(R.id.cl_root, R.drawable.b_round_16dp_black)
                holder.setTextColor(R.id.tv_tag_content,context.getColor(R.color.white))
                holder.getView<ImageView>(R.id.iv_delete).visibility = View.INVISIBLE
            }
        }
    }
}
