/*
 * Binds each TimerOption to a tz_more row: it labels the row with its seconds and the suffix "s后",
 * and switches the text colour, indicator icon and row background by the selected flag.
 */
package app.call.ui.setting

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ringshow.base.R

class OptionAdapter : BaseQuickAdapter<TimerOption, BaseViewHolder>(R.layout.tz_more) {

    override fun convert(holder: BaseViewHolder, item: TimerOption) {
        // For seconds = 30 the label reads "30s后".
        holder.setText(R.id.tv_N_time, item.seconds.toString() + "s后")
        val relativeLayout = holder.getView<RelativeLayout>(R.id.rl_default)
        // Both branches set all three properties, so a recycled row never keeps the look of an
        // item bound to it earlier.
        if (item.selected) {
            holder.setTextColor(R.id.tv_N_time, context.resources.getColor(R.color.agreement_base))
            holder.setImageResource(R.id.iv_selected, R.mipmap.agreement_transit_selected)
            relativeLayout.setBackgroundResource(R.drawable.action_agreement_main)
        } else {
            holder.setTextColor(R.id.tv_N_time, context.resources.getColor(R.color.agreement_base_gray))
            holder.setImageResource(R.id.iv_selected, R.mipmap.agreement_transit_unselected)
            relativeLayout.setBackgroundResource(R.drawable.action_agreement_main_selected)
        }
    }
}
