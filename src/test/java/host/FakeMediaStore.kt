package host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

/** Host part: the device's media store, holding the videos (id to length in ms) a test puts in. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION))
        val (min, max) = args?.map { it.toLong() } ?: listOf(0L, Long.MAX_VALUE)
        videos.filter { it.value in min..max }.forEach { cursor.addRow(arrayOf(it.key, it.value)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val videos = mutableMapOf<Long, Long>()
    }
}
