/*
 * Resets the stored "ssls_lb" value to an empty string.
 */
package app.cache.util

class StatsReporter {

    fun report() {
        AgreementPrefs.putString("ssls_lb", "")
    }
}
