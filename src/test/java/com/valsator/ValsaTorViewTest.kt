/*
 * Robolectric tests of ValsaTorView, with native graphics so that drawing yields real pixels.
 * setCreditValue scales its input down by 1024 and animates toward it on the main looper.
 * valueToSweep maps values to arc degrees, clamped between 0 and 233. An unspecified measure gives
 * the default size, whose drawing shows the needle.
 */
package com.valsator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ValsaTorViewTest {
    private val view = ValsaTorView(RuntimeEnvironment.getApplication())

    @Test
    fun creditValueIsDividedBy1024AndAnimated() {
        // 5120 should read as 5 once animated, yet right after the call it still reads 0.
        view.setCreditValue(5 * 1024f)
        assertEquals(0f, view.creditValue)
        // 400 ms of main-looper time lets the animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(5f, view.creditValue, 0.001f)
    }

    @Test
    fun valueToSweepFollowsTheScale() {
        // Negative values clamp to 0, and 100 or more gives 233; between 5 and 7.5 the scale
        // climbs 5.8 degrees per unit, so 7.5 gives 88 + 2.5 × 5.8 = 102.5.
        assertEquals(0f, view.valueToSweep(-3f))
        assertEquals(30f, view.valueToSweep(1f))
        assertEquals(88f, view.valueToSweep(5f))
        assertEquals(102.5f, view.valueToSweep(7.5f))
        assertEquals(233f, view.valueToSweep(100f))
        assertEquals(233f, view.valueToSweep(250f))
    }

    @Test
    fun measuresToItsDefaultAndDrawsTheNeedle() {
        // UNSPECIFIED lets the view choose its own size.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        val dp = view.resources.displayMetrics.density
        assertEquals((220 * dp).toInt(), view.measuredWidth)
        // Each dp term is truncated on its own, so at density 1.5 the height is 330 - 75 = 255.
        assertEquals((220 * dp).toInt() - (50 * dp).toInt(), view.measuredHeight)

        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // At value 0 the needle leans 120 degrees left of straight up, so the top centre stays clear
        // while a point along the needle is white.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(view.width / 2, (view.width / 2 - 40 * dp).toInt()))
        val angle = Math.toRadians(-120.0)
        // The point 30 dp from the centre along -120°: sin is about -0.866 and cos -0.5, so at
        // density 1 it lies 26 px left of and 15 px below the centre, which sits at width / 2 on
        // both axes.
        val x = view.width / 2 + (30 * dp * Math.sin(angle)).toInt()
        val y = view.width / 2 - (30 * dp * Math.cos(angle)).toInt()
        // The 5×5 window around the point allows for antialiasing and rounding of the needle's
        // edge.
        assert((-2..2).any { dx -> (-2..2).any { dy -> bitmap.getPixel(x + dx, y + dy) == Color.WHITE } })
        // The labels the needle has not reached, "100" drawn last, keep the dim text colour.
        assertEquals(view.textColor, view.textPaint.color)
    }
}
