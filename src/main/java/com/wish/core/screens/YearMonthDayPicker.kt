/*
 * Shows year, month and day wheels in a row; any wheel change rebuilds a Calendar from all three,
 * fitting the day wheel to the month, and hands it to the listener.
 */
package com.wish.core.screens

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Calendar

/** Three wheels, year, month and day, the day's wheel as long as the month; reports each change. */
class YearMonthDayPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val year = wheel(1970, 2100)
    private val month = wheel(1, 12)
    private val day = wheel(1, 31)
    private var listener: OnDateChangedListener? = null

    /**
     * Zero width with weight 1 gives each wheel an equal third of the row.
     */
    private fun wheel(min: Int, max: Int) = NumberPicker(context).also {
        it.minValue = min
        it.maxValue = max
        it.setOnValueChangedListener { _, _, _ -> changed() }
        addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    private fun calendar(): Calendar = Calendar.getInstance().apply {
        clear()
        set(year.value, month.value - 1, 1)
        // Lowering the maximum first clamps the day: February 2023 with day 31 drops the wheel to
        // 28, so the calendar gets the 28th.
        day.maxValue = getActualMaximum(Calendar.DAY_OF_MONTH)
        set(Calendar.DAY_OF_MONTH, day.value)
    }

    private fun changed() {
        listener?.onDateChanged(CalendarData(calendar()))
    }

    fun setDate(calendar: Calendar) {
        year.value = calendar[Calendar.YEAR]
        month.value = calendar[Calendar.MONTH] + 1
        day.value = calendar[Calendar.DAY_OF_MONTH]
        // Values set in code fire no wheel listener, so nothing is reported; calendar() runs only
        // to fit the day wheel.
        calendar()
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener) {
        this.listener = listener
    }

    class CalendarData(val calendar: Calendar)

    interface OnDateChangedListener {
        fun onDateChanged(calendarData: CalendarData)
    }
}
