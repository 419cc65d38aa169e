package com.widget.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.yl.callshow.soundbyte.R

/** Builds a TextView's text from pieces; every second piece, such as a name set into a sentence, is highlighted. */
class TextSpanBuilder private constructor(private val view: TextView) {
    private val text = SpannableStringBuilder()
    private var pieces = 0

    fun append(piece: String) = apply {
        val start = text.length
        text.append(piece)
        // Pieces count from 0, so pieces 1, 3, 5 and so on are coloured. Of "Call ", name, " now",
        // only the name is coloured.
        if (pieces++ % 2 == 1) {
            val color = ContextCompat.getColor(view.context, R.color.text_highlight)
            // Exclusive bounds keep text appended later from taking on the colour.
            text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun build() {
        // Each build sets all the text so far, so a piece appended after build only shows after
        // another build.
        view.text = text
    }

    companion object {
        fun of(view: TextView) = TextSpanBuilder(view)
    }
}
