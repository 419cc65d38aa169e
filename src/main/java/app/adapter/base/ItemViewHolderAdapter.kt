package app.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemViewHolder

/** A list adapter whose subclasses make one kind of holder and bind an item to it. */
abstract class ItemViewHolderAdapter<T, VH : ItemViewHolder?>(private val list: List<T>?) :
    RecyclerView.Adapter<ItemViewHolder>() {

    lateinit var context: Context
    private lateinit var parent: ViewGroup

    abstract fun onCreateViewHolder(): VH

    abstract fun onBindViewHolder(holder: VH, item: T, position: Int)

    fun getViewByRes(layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        context = parent.context
        this.parent = parent
        return onCreateViewHolder()!!
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) =
        onBindViewHolder(holder as VH, list!![position], position)

    override fun getItemCount() = list?.size ?: 0
}
