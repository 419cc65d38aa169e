/*
 * Requests update information via the repository on the IO dispatcher inside launchUI, then either
 * posts the UpdateInfo to mainUpdate or shows a toast.
 */
package com.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import app.cache.util.ToastUtil
import app.feedback.data.UpdateRepository
import com.mivalio.model.UpdateInfo
import com.mivalio.model.UpdateRequest
import com.mivalio.model.UpdateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateViewModel(private val mainRepository : UpdateRepository) : UiLauncher() {
    val mainUpdate = MutableLiveData<UpdateInfo>()

    fun getMainUpdate(body:UpdateRequest) = launchUI {
        val result = withContext(Dispatchers.IO) {
            mainRepository.getUpdate(body)
        }

        // Every non-Success outcome, failures included, shows the same toast; mainUpdate is set
        // only on Success.
        if (result is UpdateResult.Success) mainUpdate.value = result.data else ToastUtil.show("您已是最新版本")
    }
}
