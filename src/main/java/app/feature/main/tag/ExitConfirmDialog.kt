/*
 * Shows an exit confirmation dialog at 80% of the width with no enter or exit animation. The quit
 * button notifies the optional ExitListener and then closes, while the cancel button only closes.
 */
package app.feature.main.tag

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import app.ui.dialog.BaseDialog
import com.yl.callshow.soundbyte.R

class ExitConfirmDialog(context: Context) : BaseDialog(context) {

    private val layoutRes: Int = R.layout.dialog_exit
    var listener:ExitListener? = null

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            // The listener is optional; with none set, quit just dismisses.
            listener?.onExit()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    override val layoutId: Int
        get() = layoutRes
    override val exitAnimator: Nothing?
        get() = null
    override val enterAnimator: Nothing?
        get() = null

    override val widthRatio: Float
        get() = 0.8f


    interface ExitListener{
        fun onExit()
    }
}
