/*
 * Submits feedback through the repository on the IO dispatcher within launchUI, and publishes the
 * returned string to observers of feedback.
 */
package com.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import app.feedback.data.FeedbackRepository
import com.app.model.FeedbackRequest
import com.mivalio.model.UpdateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : UiLauncher() {
    val feedback = MutableLiveData<String>()

    fun getFeedback(bean: FeedbackRequest) = launchUI {
        val result = withContext(Dispatchers.IO) {
            feedbackRepository.feedback(bean)
        }

        // Any non-Success result is dropped silently, so feedback keeps its previous value.
        if (result is UpdateResult.Success) feedback.value = result.data
    }


}
