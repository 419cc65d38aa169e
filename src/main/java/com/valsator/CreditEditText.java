/*
 * An AppCompat text field that snaps every collapsed caret back to the end of its text, while
 * range selections (start differing from end) are left where the user put them.
 */
package com.valsator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Objects;

public class CreditEditText extends AppCompatEditText {
    public CreditEditText(Context context) {
        super(context);
    }

    public CreditEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // 光标始终停在文本末尾
        if (selStart == selEnd) {
            // requireNonNull throws if getText() returns null rather than skipping the move.
            setSelection(Objects.requireNonNull(getText()).length());
        }
    }
}
