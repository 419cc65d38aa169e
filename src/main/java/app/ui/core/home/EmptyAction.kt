/*
 * A single shared no-op callback, usable wherever a () -> Unit is expected.
 */
package app.ui.core.home

object EmptyAction : () -> Unit {
    override fun invoke() {

    }
}
