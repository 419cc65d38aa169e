/*
 * Wraps a YearMonthDayPicker in a dialog that takes a starting date with a 1-based month and
 * reports the chosen date the same way. The constructor copies its arguments into mutable fields.
 * setupViews seeds the picker from these fields, and each picker change overwrites them.
 * Confirming sends the current fields to the listener, if one is set, and then dismisses.
 * Cancelling dismisses with no callback.
 */
package app.feature.main.tag

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import app.agreement.AndroidUtils
import app.ui.dialog.BaseDialog
import com.wish.core.screens.YearMonthDayPicker
import com.yl.callshow.soundbyte.R
import java.util.Calendar

class DatePickerDialog(mContext: Context, year: Int, month: Int, day: Int) : BaseDialog(mContext) {
    private var listener: OnDateSelectedListener? = null

    private var year = 0
    private var month = 0
    private var day = 0

    init {
        this.year = year
        this.month = month
        this.day = day
    }

    override val layoutId: Int
        get()   {return R.layout.dialog_date_picker }

    override fun setupViews() {

        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, so a caller's month 3 becomes 2 here. Out-of-range values
        // roll over under lenient Calendar rules, e.g. month 2 with day 31 moves into March.
        calendar.set(this.year, this.month - 1, this.day)

        val yearView = findViewById<YearMonthDayPicker>(R.id.select_year_month_day)!!

        yearView.setDate(calendar)
        yearView.setOnDateChangedListener(object : YearMonthDayPicker.OnDateChangedListener {
            override fun onDateChanged(calendarData: YearMonthDayPicker.CalendarData) {
                val calendar = calendarData.calendar
                this@DatePickerDialog.year = calendar[Calendar.YEAR]
                // This converts back to a 1-based month, so onDateSelected uses the same numbering
                // as the constructor.
                this@DatePickerDialog.month = calendar[Calendar.MONTH] + 1
                this@DatePickerDialog.day = calendar[Calendar.DAY_OF_MONTH]

            }
        })


        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        AndroidUtils.setOnClick(tvCancel) { dismiss() }

        val tvSure = findViewById<TextView>(R.id.tv_sure)

        AndroidUtils.setOnClick(tvSure) {
            // With no listener registered, confirming only closes the dialog.
            if (listener != null) {
                listener!!.onDateSelected(this.year, this.month, this.day)
            }
            dismiss()
        }


    }

    /**
     * This must be set before the confirm click to receive the date; a second call replaces the
     * first listener.
     */
    fun setOnDateSelectedListener(onClickListener: OnDateSelectedListener) {
        listener = onClickListener
    }

    interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }

    override val enterAnimator: AnimatorSet?
        get() = null

    override val exitAnimator: AnimatorSet?
        get() = null

    override fun getDimAmount(): Float {
        return 0.8F
    }


}
