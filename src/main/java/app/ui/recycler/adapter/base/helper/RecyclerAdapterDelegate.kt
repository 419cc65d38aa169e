/*
 * Declares a list adapter's paging operations: page size, load state, completion and failure
 * signals, holder binding and the footer adapter. Each method body throws NullPointerException on
 * every call, whatever its arguments.
 */
package app.ui.recycler.adapter.base.helper

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.recycler.adapter.base.loadmore.LoadMoreAdapter
import app.ui.recycler.adapter.base.loadmore.LoadState

open class RecyclerAdapterDelegate {
    fun setPageSize(pageSize:Int){
        throw NullPointerException()
    }

    fun getLoadState():LoadState{
        throw NullPointerException()
    }

    fun isLoading():Boolean{
        throw NullPointerException()
    }

    fun loadComplete(){
        throw NullPointerException()
    }

    fun loadFail(){
        throw NullPointerException()
    }

    fun convert(holder:BaseViewHolder){
        throw NullPointerException()
    }

    fun getLoadMoreAdapter():LoadMoreAdapter{
        throw NullPointerException()
    }
}
