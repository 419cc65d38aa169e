/*
 * Calls the update and feedback view models obtained from Koin against the test server and waits
 * for their LiveData or toasts. A known config key yields a status-1 config, an unknown key yields
 * only a toast, and the server records each feedback body so the test can read it back.
 */
package com.ui.viewmodel

import com.app.model.FeedbackRequest
import com.mivalio.model.UpdateRequest
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    /**
     * Also gives access to the feedback bodies the server received.
     */
    private val server = TestHost.server

    /**
     * Only the config key differs between requests. The source and channel stay fixed.
     */
    private fun request(key: String) = UpdateRequest().apply {
        appSource = "ylldx"
        channelName = "official"
        configKey = key
    }

    @Test
    fun updateCheckBringsTheNewerConfig() {
        val viewModel = GlobalContext.get().get<UpdateViewModel>()
        viewModel.getMainUpdate(request("version_message_info"))
        // The result arrives asynchronously, so the test polls the LiveData.
        TestHost.waitFor { viewModel.mainUpdate.value != null }
        assertEquals(1, viewModel.mainUpdate.value!!.status)
        // The config value is a JSON string that names version 1.1.0.
        assert(viewModel.mainUpdate.value!!.configValue!!.contains("\"versionId\":\"1.1.0\""))
    }

    @Test
    fun aRefusedUpdateCheckSaysItIsTheLatest() {
        val viewModel = GlobalContext.get().get<UpdateViewModel>()
        viewModel.getMainUpdate(request("no_such_config"))
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        // A refused check posts no value, so the LiveData stays null.
        assertNull(viewModel.mainUpdate.value)
    }

    @Test
    fun feedbackReachesTheServer() {
        val viewModel = GlobalContext.get().get<FeedbackViewModel>()
        viewModel.getFeedback(FeedbackRequest("视频很好看", "ylldx"))
        TestHost.waitFor { viewModel.feedback.value != null }
        assertEquals("received", viewModel.feedback.value)
        // The last body the server received carries the text sent.
        assertEquals("视频很好看", server.feedback.last().get("content").asString)
    }
}
