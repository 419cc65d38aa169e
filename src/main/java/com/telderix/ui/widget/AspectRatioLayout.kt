/*
 * Squares a ConstraintLayout and reports each layout to an AspectRatioDelegate. Measuring is
 * squared only once the delegate enables it and a first layout has given the view a nonzero size.
 * After each layout, the delegate gets either half the height or its default call.
 */
package com.telderix.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.widget.shape.delegate.AspectRatioDelegate

/**
 * 布局和测量交给 delegate 决定；开启测量时按宽高中较小的一边测成正方形。
 */
class AspectRatioLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val delegate = AspectRatioDelegate(
        layout = this,
        context = context,
        attrs = attrs
    )

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // This runs after super has placed the children, so height is the final laid-out value; a
        // 400 px tall view passes 200.
        when {
            delegate.isHeightBased() -> {
                delegate.applyHeight(height / 2)
            }

            else -> {
                delegate.applyDefault()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // On the first pass width and height are still 0, so the normal measure runs; squaring
        // starts only on later passes.
        if (!delegate.isMeasureEnabled() || width <= 0 || height <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // The smaller side the parent now offers wins, so a 1080x720 offer is measured as 720x720
        // and never grows past either side; a side left unspecified keeps its laid-out size.
        fun offered(spec: Int, current: Int) =
            if (View.MeasureSpec.getMode(spec) == View.MeasureSpec.UNSPECIFIED) current else View.MeasureSpec.getSize(spec)
        val size = offered(widthMeasureSpec, width).coerceAtMost(offered(heightMeasureSpec, height))

        // Both sides are EXACTLY, so super measures the children against a fixed square instead of
        // the parent's original modes.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

        super.onMeasure(widthSpec, heightSpec)
    }
}
