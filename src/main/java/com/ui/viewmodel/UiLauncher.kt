/*
 * Base ViewModel that lets subclasses start coroutines in viewModelScope, which is cancelled when
 * the ViewModel is cleared.
 */
package com.ui.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class UiLauncher : ViewModel(), LifecycleObserver {
    // Runs the block in this component's lifecycle-bound coroutine scope.
    fun launchUI(blk: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch {
            // The block runs with the launched coroutine as receiver, on the main dispatcher by
            // default, and the returned Job lets callers cancel or join it.
            blk()
        }
}
