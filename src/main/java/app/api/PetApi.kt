package app.api

import com.mivalio.model.CategoryResponse
import com.mivalio.model.CallHistoryResponse
import com.app.model.FeedbackRequest
import com.appdata.model.PetListResponse
import com.appdata.model.PetResponse
import com.mivalio.model.PhoneAreaResponse
import com.mivalio.model.ProtocolItem
import com.mivalio.model.UpdateInfo
import com.mivalio.model.UpdateRequest
import com.network.base.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit service for pet lookups, color and call-history queries, phone area lookup, and the
 * config and feedback endpoints; every call is suspend, so it must run in a coroutine. Retrofit
 * refuses wildcards, so the query maps keep their declared Any.
 */
@JvmSuppressWildcards
interface PetApi {
    @GET("pet/query")
    suspend fun queryPet(
        @Query("appkey") appKey: String,
        @Query("name") name: String
    ): PetResponse

    @GET("pet/byclass")
    suspend fun queryPetsByClass(
        @Query("appkey") appKey: String,
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("pagesize") pageSize: Int
    ): PetListResponse

    /**
     * The QueryMap keys are sent as given, so callers must build the exact parameter names this
     * endpoint expects.
     */
    @GET("p/q_col_sub")
    suspend fun querySubColors(@QueryMap params: Map<String, Any>): CategoryResponse

    @GET("p/q_colres_vr")
    suspend fun queryColorResult(@QueryMap params: Map<String, Any>): CallHistoryResponse

    @GET("phonearea.php")
    suspend fun getPhoneArea(@QueryMap params: Map<String, Any>): PhoneAreaResponse

    /**
     * These POST endpoints wrap their payload in ApiResponse, unlike the GET calls above, which
     * return their response models directly.
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getConfigList(@Body request: UpdateRequest): ApiResponse<UpdateInfo>

    /**
     * Sends no body; the protocol list is fetched as-is.
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): ApiResponse<List<ProtocolItem>>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun submitFeedback(@Body request: FeedbackRequest): ApiResponse<String>
}
