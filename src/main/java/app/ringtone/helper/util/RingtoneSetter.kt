/*
 * Makes a downloaded ring file the default ringtone through the media store. setRingtone gets the
 * file path from DownloadPaths and looks for a media row whose DATA equals that path. If it finds
 * one, it reuses that row's id; if not, it inserts a new row flagged as a ringtone. Either URI is
 * passed to RingtoneManager as TYPE_RINGTONE and then callback.onSuccess runs, while failures show
 * a toast when an activity is given.
 */
package app.ringtone.helper.util

import android.app.Activity
import android.content.ContentValues
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import app.cache.util.LogUtils
import app.download.task.DownloadPaths

object RingtoneSetter {


    /**
     * 通过音频的路径在android媒体库中查找这个音频对应的id从而获取uri，找不到时插入一条新记录，
     * 再用 setActualDefaultRingtoneUri 把这个uri设为默认铃声
     */
    fun setRingtone(activity: Activity?,name: String?, title: String?, artist: String?,callback: RingtoneCallback?) {
        var cursor: Cursor? = null
        try {
            val path = DownloadPaths.getRingPath(name)

            // If this is null, no query runs and no row is inserted, so the call ends in the
            // failure toast.
            val base = MediaStore.Audio.Media.getContentUriForPath(path)

            cursor = base?.let {
                // If activity is null, this throws; the catch below ends the attempt and no
                // callback fires.
                activity!!.contentResolver.query(
                    it, arrayOf(MediaStore.Audio.Media._ID), MediaStore.Audio.Media.DATA + "=? ",
                    Array<String?>(1) { path },
                    null
                )
            }
            // An empty result makes moveToFirst false and falls through to the insert; with
            // several matching rows only the first id is used.
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                // The id becomes a trailing path segment; for example, id 42 yields the table URI
                // ending in /42.
                val ringUri: Uri? = Uri.withAppendedPath(base, "" + id)
                LogUtils.log("ring uri 111" + ringUri)
                if (ringUri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(activity,RingtoneManager.TYPE_RINGTONE, ringUri)
                    callback?.onSuccess()
                }
            } else {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DATA, path)
                    //歌曲名
                    put(MediaStore.MediaColumns.TITLE, title)
                    put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")

                    //歌手名
                    put(MediaStore.Audio.Media.ARTIST, artist)
                    put(MediaStore.Audio.Media.IS_RINGTONE, true)
                    put(MediaStore.Audio.Media.IS_NOTIFICATION, false)
                    put(MediaStore.Audio.Media.IS_ALARM, false)
                    put(MediaStore.Audio.Media.IS_MUSIC, true)
                }
                // This check also smart-casts activity to non-null for the insert below.
                if ( activity?.contentResolver == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                    return
                }
                val ringUri: Uri? = if (base == null) null else activity.contentResolver.insert(base,values)
                LogUtils.log("ring uri 222" + ringUri)
                if (ringUri == null) {
                    Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(activity,RingtoneManager.TYPE_RINGTONE, ringUri)
                    callback?.onSuccess()
                }

            }
        } catch (e: Exception) {
            // A call that throws, such as setting the default without the right to write system
            // settings, ends in the failure toast.
            if (activity != null) Toast.makeText(activity, "设置铃声失败！", Toast.LENGTH_SHORT).show()
        } finally {
            // The cursor is closed on the reuse and insert paths and on failure.
            cursor?.close()
        }
    }

    /**
     * Only success is reported, so a caller gets no callback when setting fails.
     */
    interface RingtoneCallback {
        fun onSuccess()
    }

}
