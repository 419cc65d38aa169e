package app.callshow.util

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

/** Copies the sound of a video into a file of its own, to be set as the ringtone. */
object AudioSeparator {

    fun separateAudio(videoPath: String, ringPath: String, callback: Callback) {
        callback.onResult(
            try {
                copyAudioTrack(videoPath, ringPath)
            } catch (e: Exception) {
                false
            }
        )
    }

    private fun copyAudioTrack(videoPath: String, ringPath: String): Boolean {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(videoPath)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return false
            extractor.selectTrack(track)
            File(ringPath).parentFile?.mkdirs()
            val muxer = MediaMuxer(ringPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val output = muxer.addTrack(extractor.getTrackFormat(track))
            muxer.start()
            val buffer = ByteBuffer.allocate(256 * 1024)
            val info = MediaCodec.BufferInfo()
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                if (info.size < 0) break
                info.offset = 0
                info.presentationTimeUs = extractor.sampleTime
                info.flags = extractor.sampleFlags
                muxer.writeSampleData(output, buffer, info)
                extractor.advance()
            }
            muxer.stop()
            muxer.release()
            return true
        } finally {
            extractor.release()
        }
    }

    interface Callback {
        fun onResult(success: Boolean?)
    }
}
