/*
 * Collects the text for a new tag in an 80%-wide dialog without animations, showing a live
 * character counter. On save it hands the entered text to a TagConfirmListener. The listener has
 * to be set through setListener before the user saves; without it, save still closes the dialog
 * but the text goes nowhere.
 */
package app.feature.main.tag

import android.animation.AnimatorSet
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import app.agreement.click
import app.cache.util.ToastUtil
import app.ui.dialog.BaseDialog
import com.valsator.CreditEditText
import com.yl.callshow.soundbyte.R

class TagEditDialog(mContext: Context) : BaseDialog(mContext) {

    private var listener:TagConfirmListener? = null

    fun setListener(onClickListener: TagConfirmListener) {
        this.listener = onClickListener
    }

    override val layoutId: Int
        get() = R.layout.dialog_add_tag

    override val widthRatio: Float
        get() = 0.8f

    override val enterAnimator: AnimatorSet?
        get() = null

    override val exitAnimator: AnimatorSet?
        get() = null

    override fun setupViews() {
        findViewById<CreditEditText>(R.id.et_tag_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Recomputes the counter from the field after every edit, so three characters show
                // as 3/6; the 6 is fixed text in this label.
                findViewById<TextView>(R.id.tv_count).text =
                    "${findViewById<CreditEditText>(R.id.et_tag_content).text!!.length}/6"
            }
        })

        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_save).click {
            // Only zero-length text is rejected, with a toast, and the dialog stays open;
            // otherwise the text is passed on untrimmed.
            if (TextUtils.isEmpty(findViewById<CreditEditText>(R.id.et_tag_content).text.toString())) {
                ToastUtil.show("标签内容不能为空~")
                return@click
            } else {
                listener?.onConfirm(findViewById<CreditEditText>(R.id.et_tag_content).text.toString())
                dismiss()
            }
        }
    }

    interface TagConfirmListener {
        fun onConfirm(tagTitle: String)
    }
}
