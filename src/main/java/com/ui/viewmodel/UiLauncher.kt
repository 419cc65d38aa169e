package com.ui.viewmodel

import ju25bcou419lu401vu317b.epu3186ofeu41au417d.u317bmmu317bbu3185u265u25bt_2
import ju25bcou419lu401vu317b.epu3186ofeu41au417d.u3183mu318acu41bu418k
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Extends and implements the two imported types as they stand; launchUI hands `this` to the scope
 * lookup, so it must satisfy that call.
 */
open class UiLauncher : u3183mu318acu41bu418k(), u317bmmu317bbu3185u265u25bt_2 {
    // Runs the block in this component's lifecycle-bound coroutine scope.
    fun launchUI(blk: suspend CoroutineScope.() -> Unit): Job =
        ju25bcou419lu401vu317b.epu3186ofeu41au417d.u317dsu3185u317bjq.Ф0pㆊo(this).launch {
            // The block runs with the launched coroutine as receiver, so cancelling the returned
            // Job stops it.
            blk()
        }
}
