/*
 * Wraps an item view for RecyclerView; passing null throws NullPointerException through the !!
 * operator.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ItemViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
