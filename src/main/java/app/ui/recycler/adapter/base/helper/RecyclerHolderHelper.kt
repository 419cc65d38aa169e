/*
 * Both bindHolder and attachTo throw NullPointerException on every call, whatever holder or
 * RecyclerView they receive.
 */
package app.ui.recycler.adapter.base.helper

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class  RecyclerHolderHelper {
    fun bindHolder(holder: BaseViewHolder){
        throw NullPointerException()
    }

    fun attachTo(view:RecyclerView){
        throw NullPointerException()
    }
}
