package app.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemViewHolder
import app.cache.util.AgreementPrefs
import app.download.task.DownloadPaths
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.mivalio.model.CallHistoryResponse
import com.yl.callshow.soundbyte.R

/**
 * The call videos saved in the history, marked when one is the call video now. In edit mode each
 * has a box to check it for deletion; otherwise tapping one reports it.
 */
class CallHistoryAdapter(private val context: Context, private val list: List<CallHistoryResponse.DataDTO>) :
    RecyclerView.Adapter<CallHistoryAdapter.Holder>() {

    private var isShow = true
    private var checkListener: OnCheckListener? = null
    private var itemClickListener: OnItemClickListener? = null

    /** true lists the videos as they are, false with their boxes to check. */
    fun setEditMode(isShow: Boolean) {
        this.isShow = isShow
    }

    fun setOnCheckListener(listener: OnCheckListener) {
        checkListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_call_history, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        Glide.with(context).load(item.pvurl).transform(RoundedCorners(12)).into(holder.icon)
        holder.name.text = item.nm
        val inUse = DownloadPaths.getVideoPath(item.url) == AgreementPrefs.getString("CallPhoneVideo")
        holder.inUse.visibility = if (inUse) View.VISIBLE else View.GONE
        holder.check.visibility = if (isShow) View.GONE else View.VISIBLE
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = item.isSelected == true
        holder.check.setOnCheckedChangeListener { box, checked ->
            item.selected = checked
            checkListener?.onCheck(item.id, box as CheckBox)
        }
        holder.itemView.setOnClickListener {
            if (isShow) itemClickListener?.onItemClick(it, holder.bindingAdapterPosition) else holder.check.toggle()
        }
    }

    override fun getItemCount() = list.size

    class Holder(view: View) : ItemViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.entrance_icon)
        val name: TextView = view.findViewById(R.id.tv_nam)
        val check: CheckBox = view.findViewById(R.id.cb_check)
        val inUse: ImageView = view.findViewById(R.id.ivUsering)
    }

    interface OnCheckListener {
        fun onCheck(id: String, box: CheckBox)
    }

    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
    }
}
