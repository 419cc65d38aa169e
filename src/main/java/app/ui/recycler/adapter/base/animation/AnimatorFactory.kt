/*
 * Contract for producing the animators to run on a given view.
 */
package app.ui.recycler.adapter.base.animation

import android.animation.Animator
import android.view.View

interface AnimatorFactory {
    fun createAnimators(view: View):Array<Animator>
}
