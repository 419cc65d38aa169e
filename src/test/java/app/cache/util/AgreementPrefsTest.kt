/*
 * Checks the preference helper: unset keys read as empty string, zero or false, each put keeps its
 * type, and the agreement flag is stored apart while the push flag set through SpHelper reads back
 * here.
 */
package app.cache.util

import app.agreement.AgreementStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgreementPrefsTest {
    @Test
    fun putStoresEachTypeAsItsOwnForm() {
        assertEquals("", AgreementPrefs.getString("CallPhoneVideo"))
        assertEquals(0, AgreementPrefs.getInt("wish_id"))
        assertFalse(AgreementPrefs.getBoolean("isFirst"))

        AgreementPrefs.put("wish_id", 7)
        AgreementPrefs.put("isFirst", true)
        AgreementPrefs.put("CallPhoneVideo", "/video/a.mp4")
        assertEquals(7, AgreementPrefs.getInt("wish_id"))
        assertTrue(AgreementPrefs.getFlag("isFirst"))
        assertEquals("/video/a.mp4", AgreementPrefs.get("CallPhoneVideo"))

        // Putting null reads back as the empty string, as an unset key does.
        AgreementPrefs.put("CallPhoneVideo", null)
        assertEquals("", AgreementPrefs.getString("CallPhoneVideo"))
    }

    @Test
    fun agreementAndPushLiveInTheirOwnFiles() {
        assertFalse(AgreementStore.isAgreed())
        AgreementStore.setAgreed(true)
        assertTrue(AgreementStore.isAgreed())
        // The agreement store writes elsewhere, so this key stays false here.
        assertFalse(AgreementPrefs.getBoolean("agreement_status"))

        SpHelper.instance.putBoolean("push", true)
        assertTrue(AgreementPrefs.getBoolean("push"))
    }
}
