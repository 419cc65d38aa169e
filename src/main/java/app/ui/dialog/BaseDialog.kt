package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.yl.callshow.soundbyte.R

/**
 * Base of the app's dialogs: the layout, between an optional header and footer, on a transparent
 * window as wide as widthRatio of the screen over a dimmed screen; setupViews runs once it is
 * created. The animators, when given, run as it shows and before it goes.
 */
abstract class BaseDialog(val hostContext: Context) : Dialog(hostContext, R.style.dialog) {

    abstract val layoutId: Int

    open val widthRatio: Float = 0.85f

    open val enterAnimator: AnimatorSet? = null

    open val exitAnimator: AnimatorSet? = null

    open fun getDimAmount() = 0.5f

    open fun getHeaderView(): View? = null

    open fun getFooterView(): View? = null

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        getHeaderView()?.let { content.addView(it) }
        content.addView(layoutInflater.inflate(layoutId, content, false))
        getFooterView()?.let { content.addView(it) }
        setContentView(content)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(getDimAmount())
            setLayout((context.resources.displayMetrics.widthPixels * widthRatio).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setupViews()
    }

    override fun show() {
        super.show()
        enterAnimator?.start()
    }

    override fun dismiss() {
        val animator = exitAnimator ?: return super.dismiss()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@BaseDialog.dismiss()
            }
        })
        animator.start()
    }
}
