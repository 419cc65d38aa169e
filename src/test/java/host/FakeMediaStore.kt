/*
 * A content provider for tests, backed by two static maps. Queries on an audio URI return the ids
 * whose path equals the single selection argument. Any other query returns the videos whose length
 * lies between its two arguments. Inserts add audio entries under the next id.
 */
package host

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

/** Host part: the device's media store, holding the videos (id to length in ms) a test puts in and the sounds the app adds. */
class FakeMediaStore : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        if (uri.pathSegments.contains("audio")) {
            return MatrixCursor(arrayOf(MediaStore.Audio.Media._ID)).apply {
                // single() throws unless exactly one argument is given; with null args no entry
                // matches, since no path equals null.
                audio.filter { it.value == args?.single() }.forEach { addRow(arrayOf(it.key)) }
            }
        }
        val cursor = MatrixCursor(arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION))
        // Arguments are the min and max length in ms, inclusive; without them every video matches.
        // For example, args 1000 and 5000 keep a 3000 ms video.
        val (min, max) = args?.map { it.toLong() } ?: listOf(0L, Long.MAX_VALUE)
        videos.filter { it.value in min..max }.forEach { cursor.addRow(arrayOf(it.key, it.value)) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids follow the map's size: the first insert gets 1, the next 2.
        val id = audio.size + 1L
        audio[id] = values!!.getAsString(MediaStore.MediaColumns.DATA)
        return Uri.withAppendedPath(uri, id.toString())
    }
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    /**
     * The maps live in the companion, so they are shared by every instance and carry over between
     * tests unless emptied.
     */
    companion object {
        val videos = mutableMapOf<Long, Long>()

        /** Sound files by id, as their path. */
        val audio = mutableMapOf<Long, String>()
    }
}
