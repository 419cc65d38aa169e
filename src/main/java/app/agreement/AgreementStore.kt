/*
 * Stores the agreement-accepted flag in the app_config preferences; a flag never written reads as
 * not agreed.
 */
package app.agreement

import app.cache.util.SpHelper

object AgreementStore {
    fun setAgreed(value: Boolean) {
        SpHelper.getSp("app_config").putBoolean("agreement_status",value)
    }
    fun isAgreed(): Boolean = SpHelper.getSp("app_config").getBoolean("agreement_status", false)
}
