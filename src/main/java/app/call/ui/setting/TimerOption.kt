/*
 * Holds one timer choice in seconds and whether it is currently selected.
 */
package app.call.ui.setting

class TimerOption(var seconds: Int, var selected: Boolean)
