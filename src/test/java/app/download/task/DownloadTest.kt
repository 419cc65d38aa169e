/*
 * Runs downloads against the test server through DownloadPaths with a listener that records
 * callbacks as text: a good address fetches once, fills the file and stores a completed record,
 * while a missing one ends in error 404 with no file.
 */
package app.download.task

import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * A copy-on-write list, since callbacks can come from threads other than the test's.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val listener = object : DownloadListener {
        override fun onPrepare(task: DownloadTask) { events += "prepare" }
        override fun onStart(task: DownloadTask) { events += "start" }
        // Repeated progress callbacks collapse into one entry, keeping the expected list fixed;
        // last() relies on prepare already being recorded.
        override fun onDownloading(task: DownloadTask) { if (events.last() != "downloading") events += "downloading" }
        override fun onPause(task: DownloadTask) { events += "pause" }
        override fun onError(task: DownloadTask, code: Int) { events += "error $code" }
        // Progress becomes a whole number, so a finished task reads "completed 100%".
        override fun onCompleted(task: DownloadTask) { events += "completed ${task.progress.toInt()}%" }
        override fun onCancel(task: DownloadTask) { events += "cancel" }
        override fun onAlreadyDownload() { events += "already" }
    }
    private val store get() = DownloadManager.getInstance(RuntimeEnvironment.getApplication()).dbStore

    @Test
    fun aVideoIsFetchedOnceAndRecorded() {
        val url = TestHost.server.baseUrl + "media/318630-3.mp4"
        val task = DownloadPaths.download(url, listener)
        TestHost.waitFor { events.lastOrNull()?.startsWith("completed") == true }
        assertEquals(listOf("prepare", "start", "downloading", "completed 100%"), events)
        val file = File(DownloadPaths.getVideoPath(url))
        // The saved file must match the length of the server's video file.
        assertEquals(File("stubs/stubserver/media/video.mp4").length(), file.length())
        val record = store.find(task.id)
        assertEquals(DownloadTask.STATUS_COMPLETED, record.status)
        assertEquals(file.length(), record.completedSize)
        assertEquals(file.length(), record.totalSize)

        // A second request for the same address starts nothing: download returns null and
        // onAlreadyDownload fires.
        assertNull(DownloadPaths.download(url, listener))
        assertEquals("already", events.last())
    }

    @Test
    fun aRefusedOrEmptyAddressFails() {
        val url = TestHost.server.baseUrl + "nothing/here.mp4"
        val task = DownloadPaths.download(url, listener)
        TestHost.waitFor { events.lastOrNull()?.startsWith("error") == true }
        assertEquals("error 404", events.last())
        assertEquals(DownloadTask.STATUS_ERROR, store.find(task.id).status)
        assertTrue(!File(DownloadPaths.getVideoPath(url)).exists())
        // An empty address also returns null.
        assertNull(DownloadPaths.download("", listener))
    }
}
