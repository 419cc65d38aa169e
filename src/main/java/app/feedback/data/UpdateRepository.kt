/*
 * Passes an update request to the remote data source and returns its result unchanged, whether or
 * not it succeeded.
 */
package app.feedback.data

import com.mivalio.model.UpdateInfo
import com.mivalio.model.UpdateRequest
import com.mivalio.model.UpdateResult

class UpdateRepository(private val mainDatasource: FeedbackRemoteDataSource) {

    suspend fun getUpdate(request: UpdateRequest): UpdateResult<UpdateInfo> {
        val result = mainDatasource.getUpdateStatus(request)
        if (result is UpdateResult.Success) {
        }
        return result
    }
}
