/*
 * Shows each ContentItem as one item_content row: its description, a nested RecyclerView listing
 * its tags, and its label prefixed with "写于". Each bind creates a new Flexbox layout manager and a
 * new TagAdapter for the nested list. The constructor's context parameter is not a property, so
 * convert uses the adapter's own context.
 */
package app.feature.main.tag

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.petcare.app.R

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 内容列表适配器类，用于在RecyclerView中显示内容列表
 *
 * 功能描述：
 *   1. 继承BaseListAdapter，提供内容列表的显示功能
 *   2. 支持嵌套TagAdapter，显示内容的标签
 *   3. 支持显示内容描述和发布时间
 * 设计思想：
 *   嵌套适配器模式，将标签列表作为嵌套适配器，提供标签显示功能
 */
class ContentAdapter(context: Context) : BaseQuickAdapter<ContentItem, BaseViewHolder>(R.layout.item_content) {

    /**
     * 嵌套TagAdapter，用于显示内容标签
     */
    private var nestedAdapter: TagAdapter? = null

    /**
     * 绑定内容数据到视图
     *
     * 参数说明：
     *   holder - RecyclerView的ViewHolder，用于获取和操作视图
     *   item - 当前绑定的内容数据
     */
    override fun convert(holder: BaseViewHolder, item: ContentItem) {
        // 设置内容描述
        holder.setText(R.id.tv_content, item.description)

        // 初始化嵌套RecyclerView，显示内容标签
        val nestedRecyclerView = holder.getView<RecyclerView>(R.id.nestRecycle)
        // Flexbox places the tags side by side and wraps them onto a new line when the row is
        // full.
        nestedRecyclerView.layoutManager = FlexboxLayoutManager(context)
        // 每次绑定都新建一个TagAdapter
        nestedAdapter = TagAdapter(context, 2)
        // nestedAdapter is replaced on every bind, so it only refers to the most recently bound
        // row's TagAdapter, and item.tags may be null.
        nestedRecyclerView.adapter = nestedAdapter

        // 设置嵌套适配器的数据源
        nestedAdapter?.setList(item.tags)

        // 设置发布时间
        holder.setText(R.id.tv_tv, "写于"+item.label)
    }
}
