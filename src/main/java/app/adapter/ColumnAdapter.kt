/*
 * Binds each category column entry to a row that shows its name, styled by the item's own
 * isSelected flag. Selected rows get 18sp bold white text on the card_bg_select background. Other
 * rows get 16sp regular text in color_40416A with no background. Selection state lives on the data
 * items, so changing it needs a rebind of the affected rows.
 */
package app.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mivalio.model.CategoryResponse
import com.yl.callshow.soundbyte.R

class ColumnAdapter() :
    BaseQuickAdapter<CategoryResponse.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_column) {
    override fun convert(holder: BaseViewHolder, item: CategoryResponse.DataDTO.ColsDTO) {
        // TextUtils.isEmpty treats both null and an empty name as empty, and such items skip every
        // step below.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.column_title, item.name)
            if (item.isSelected) {
                holder.getView<TextView>(R.id.column_title).textSize = 18f
                holder.getView<TextView>(R.id.column_title).typeface = Typeface.DEFAULT_BOLD
                holder.setTextColor(R.id.column_title, context.resources.getColor(R.color.white))
                holder.setBackgroundResource(R.id.column_title, R.drawable.card_bg_select)
            }else{
                holder.getView<TextView>(R.id.column_title).textSize = 16f
                holder.getView<TextView>(R.id.column_title).typeface = Typeface.DEFAULT
                holder.setTextColor(R.id.column_title, context.resources.getColor(R.color.color_40416A))
                // Resource id 0 removes the background the selected branch may have set, which
                // matters because rows are reused.
                holder.setBackgroundResource(R.id.column_title,  0)
            }
        }
    }
}
