/*
 * Inflates a layout using this group for layout params without attaching it, so the caller decides
 * where the view goes.
 */
package app.ui.recycler.adapter.base.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View =
    LayoutInflater.from(context).inflate(layoutResId, this, false)
