package app.widget.shape.delegate

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.yl.callshow.soundbyte.R

/**
 * Reads the shape settings of an AspectRatioLayout from its attributes: a solid background whose
 * corners are rounded by a fixed radius, or by half the height when height based, and whether the
 * layout measures square.
 */
class AspectRatioDelegate(layout: View, context: Context, attrs: AttributeSet?) {

    private val heightBased: Boolean
    private val measureEnabled: Boolean
    private val radius: Float
    private val shape = GradientDrawable()

    init {
        // Every value is copied into a field before recycle, because the typed array cannot be
        // read after it is recycled.
        val a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout)
        heightBased = a.getBoolean(R.styleable.AspectRatioLayout_ar_heightBased, false)
        measureEnabled = a.getBoolean(R.styleable.AspectRatioLayout_ar_squareMeasure, false)
        radius = a.getDimension(R.styleable.AspectRatioLayout_ar_radius, 0f)
        shape.setColor(a.getColor(R.styleable.AspectRatioLayout_ar_solidColor, Color.TRANSPARENT))
        a.recycle()
        // The layout's background is this drawable, so applyHeight and applyDefault only change
        // the radius of the shape already set.
        layout.background = shape
    }

    fun isHeightBased() = heightBased

    fun isMeasureEnabled() = measureEnabled

    /**
     * The radius is in pixels and comes from the caller. For a pill shape it is half the height,
     * for example 40 for a layout 80 pixels tall.
     */
    fun applyHeight(radius: Int) {
        shape.cornerRadius = radius.toFloat()
    }

    fun applyDefault() {
        shape.cornerRadius = radius
    }
}
