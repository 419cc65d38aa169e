/*
 * Checks that CreditEditText forces a lone caret to the end of its text but keeps a selected range
 * as given.
 */
package com.valsator

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreditEditTextTest {
    @Test
    fun cursorStaysAtTheEnd() {
        val edit = CreditEditText(RuntimeEnvironment.getApplication())
        edit.setText("12345")
        // A caret asked at 1 lands at 5, the length of "12345".
        edit.setSelection(1)
        assertEquals(5, edit.selectionStart)
        edit.setSelection(1, 3)
        assertEquals(1, edit.selectionStart)
        assertEquals(3, edit.selectionEnd)
    }
}
