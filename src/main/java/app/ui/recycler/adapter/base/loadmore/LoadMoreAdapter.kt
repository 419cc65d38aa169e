/*
 * Base for load-more footers: subclasses create the footer view for a parent and bind it for a
 * position and LoadState.
 */
package app.ui.recycler.adapter.base.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class LoadMoreAdapter {

    abstract fun createView(parent: ViewGroup):View

    abstract fun convert(helper: BaseViewHolder, position: Int, loadState: LoadState)
}
