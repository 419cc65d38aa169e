/*
 * Checks `AspectRatioLayout` built from an attribute set. Square mode only takes effect on a
 * measure after the first layout, and then follows the smaller side. Corner rounding uses half the
 * height when `ar_heightBased` is set and the `ar_radius` value otherwise. `measureAndLayout`
 * gives exact specs and lays out at the measured size.
 */
package com.telderix.ui.widget

import android.graphics.drawable.GradientDrawable
import android.view.View.MeasureSpec
import org.robolectric.RuntimeEnvironment
import com.yl.callshow.soundbyte.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AspectRatioLayoutTest {
    private fun layout(vararg attrs: Pair<Int, String>): AspectRatioLayout {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { set.addAttribute(it.first, it.second) }
        // Builds the view the way inflation would, so the `ar_` attributes are read by its
        // constructor.
        return AspectRatioLayout(RuntimeEnvironment.getApplication(), set.build())
    }

    private fun AspectRatioLayout.measureAndLayout(w: Int, h: Int) {
        measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    @Test
    fun measuresSquareOnTheSmallerSideOnceLaidOut() {
        val view = layout(R.attr.ar_squareMeasure to "true")
        view.measureAndLayout(300, 200)
        // On the first pass the width stays at 300 even in square mode.
        assertEquals(300, view.measuredWidth)
        view.requestLayout()
        view.measureAndLayout(300, 200)
        // After a layout, the next measure of 300×200 takes the smaller side, 200, for both
        // dimensions.
        assertEquals(200, view.measuredWidth)
        assertEquals(200, view.measuredHeight)
        // Given more room later, as on rotation, it grows to the new smaller side.
        view.requestLayout()
        view.measureAndLayout(400, 300)
        // Remeasured at 400×300 the square grows to 300, so the earlier 200 is not kept.
        assertEquals(300, view.measuredWidth)

        val plain = layout()
        plain.measureAndLayout(300, 200)
        plain.requestLayout()
        plain.measureAndLayout(300, 200)
        // Without `ar_squareMeasure` the view keeps the given width on every pass.
        assertEquals(300, plain.measuredWidth)
    }

    @Test
    fun roundsCornersByHalfTheHeightOrByTheRadius() {
        val pill = layout(R.attr.ar_heightBased to "true", R.attr.ar_radius to "8px")
        pill.measureAndLayout(300, 80)
        // With height-based rounding the 8px radius is ignored, and a height of 80 gives a corner
        // radius of 40.
        assertEquals(40f, (pill.background as GradientDrawable).cornerRadius)

        val card = layout(R.attr.ar_radius to "8px")
        card.measureAndLayout(300, 80)
        // Without it the corner radius is the 8px from the attribute.
        assertEquals(8f, (card.background as GradientDrawable).cornerRadius)
    }
}
