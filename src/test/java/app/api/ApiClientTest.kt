/*
 * Checks the API client against the test server: requests carry shared parameters and a later one
 * the session cookie, and the feedback source turns refusals and failed connections into Error
 * results.
 */
package app.api

import app.feedback.data.FeedbackRemoteDataSource
import com.app.model.FeedbackRequest
import com.mivalio.model.UpdateResult
import host.TestHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val server = TestHost.server

    @Test
    fun requestsCarryTheCommonParamsAndTheSessionCookie() = runBlocking {
        val api = ApiHolder(HostUrls.HOST_BVA).getApi()
        api.getConfig()
        api.getConfig()
        // Only the two latest recorded requests are read, so earlier traffic does not matter.
        val (first, second) = server.requests.takeLast(2)
        for (param in listOf("brand=robolectric", "reqAppSource=ylldx", "appver=100", "channel=official", "reqtime=")) {
            assertTrue(first, first.contains(param))
        }
        assertTrue(second, second.contains("cookie=session="))
    }

    @Test
    fun failuresBecomeErrorResults() = runBlocking {
        val source = FeedbackRemoteDataSource()
        val refused = source.feedback(FeedbackRequest("", "ylldx"))
        assertTrue(refused is UpdateResult.Error)
        // The message joins "Failed to get feedback" and the reason with no space between.
        assertEquals("Failed to get feedbackempty feedback", (refused as UpdateResult.Error).exception.message)

        // Port 1 on the local machine is expected to refuse the connection; finally restores the
        // server's address for later tests.
        System.setProperty(HostUrls.HOST_PROPERTY, "http://127.0.0.1:1/")
        try {
            assertTrue(source.feedback(FeedbackRequest("好", "ylldx")) is UpdateResult.Error)
        } finally {
            System.setProperty(HostUrls.HOST_PROPERTY, server.baseUrl)
        }
    }
}
