/*
 * Passes feedback requests to FeedbackRemoteDataSource.feedback and returns its UpdateResult
 * unchanged; the Success branch adds nothing.
 */
package app.feedback.data

import com.app.model.FeedbackRequest
import com.mivalio.model.UpdateResult

class FeedbackRepository(private val feedbackRemoteDataSource: FeedbackRemoteDataSource) {

    suspend fun feedback(bean: FeedbackRequest): UpdateResult<String> {
        val result = feedbackRemoteDataSource.feedback(bean)
        if (result is UpdateResult.Success) {

        }
        return result
    }
}
