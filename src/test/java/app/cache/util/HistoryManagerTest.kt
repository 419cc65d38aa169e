/*
 * Checks the history store: adding, lookup by id or by local video path, removal down to an empty
 * stored string, and clearing up to the call video.
 */
package app.cache.util

import app.download.task.DownloadPaths
import com.google.gson.Gson
import com.mivalio.model.CallHistoryResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryManagerTest {
    /**
     * Gson fills only id, nm and url, so the song stays null.
     */
    private fun video(id: String) = Gson().fromJson(
        """{"id":"$id","nm":"n$id","url":"http://host/media/$id.mp4"}""", CallHistoryResponse.DataDTO::class.java
    )

    @Test
    fun addFindAndRemove() {
        HistoryManager.add(video("1"))
        HistoryManager.add(video("2"))
        assertEquals("n2", HistoryManager.findById("2")!!.nm)
        assertNull(HistoryManager.findById("3"))
        // Lookup takes the local path DownloadPaths derives from an address, not the address.
        assertEquals("1", HistoryManager.findIdByUrl(DownloadPaths.getVideoPath("http://host/media/1.mp4")))

        HistoryManager.remove(video("1"))
        assertEquals(listOf("2"), HistoryManager.getHistory().map { it.id })
        HistoryManager.remove(video("2"))
        assertEquals("", AgreementPrefs.getString("history_manager"))
        assertEquals(0, HistoryManager.getHistory().size)
    }

    @Test
    fun clearStopsAtTheCallVideo() {
        listOf("1", "2", "3").forEach { HistoryManager.add(video(it)) }
        AgreementPrefs.putString("CallPhoneVideo", DownloadPaths.getVideoPath("http://host/media/2.mp4"))
        // With entries 1, 2 and 3 and the call video set to 2's path, clear removes only 1; with
        // none set it removes all.
        HistoryManager.clear()
        assertEquals(listOf("2", "3"), HistoryManager.getHistory().map { it.id })
        AgreementPrefs.putString("CallPhoneVideo", "")
        HistoryManager.clear()
        assertEquals(0, HistoryManager.getHistory().size)
    }
}
