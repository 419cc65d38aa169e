/*
 * Sends a feedback request or an update-status request through the API returned by ApiHolder(2),
 * and turns each response into an UpdateResult. Code 200 gives Success with the response data, and
 * any other code gives Error with an IOException built from the response message. The feedback and
 * getUpdateStatus wrappers run these direct calls inside safeApiCall.
 */
package app.feedback.data

import app.api.ApiHolder
import app.cache.util.safeApiCall
import com.app.model.FeedbackRequest
import com.mivalio.model.UpdateInfo
import com.mivalio.model.UpdateRequest
import com.mivalio.model.UpdateResult
import java.io.IOException

class FeedbackRemoteDataSource() {
    suspend fun requestFeedback(bean: FeedbackRequest): UpdateResult<String> {
        val apiService = ApiHolder(2).getApi()
        val response = apiService.submitFeedback(bean)
        // Only exactly 200 counts as success, so a 201 or 204 response also becomes an Error.
        return if (response.code == 200) UpdateResult.Success(response.data) else UpdateResult.Error(IOException("Failed to get feedback" + response.message))
    }

    suspend fun getUpdateStatus(body:UpdateRequest):UpdateResult<UpdateInfo>{
        return safeApiCall { updateStatus(body) }
    }

    suspend fun feedback(bean: FeedbackRequest): UpdateResult<String> {
        return safeApiCall { requestFeedback(bean) }
    }

    suspend fun updateStatus(body:UpdateRequest): UpdateResult<UpdateInfo> {
        val apiService = ApiHolder(2).getApi()
        val response = apiService.getConfigList(body)
        return if (response.code == 200) UpdateResult.Success(response.data) else UpdateResult.Error(IOException("Failed to "+response.message))
    }
}
