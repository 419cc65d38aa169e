/*
 * Supplies one fade-in animator per view, moving alpha linearly from the given start value, 0 by
 * default, to fully opaque over 300 milliseconds.
 */
package app.ui.recycler.adapter.base.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class AlphaAnimatorFactory(private val alpha:Float = 0f):AnimatorFactory {
    override fun createAnimators(view: View):Array<Animator> {
        val animator = ObjectAnimator.ofFloat(view,"alpha",alpha,1f)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        return arrayOf(animator)
    }
}
