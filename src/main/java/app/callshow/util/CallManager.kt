package app.callshow.util

import android.content.Context
import android.media.AudioManager
import android.telecom.Call
import android.telecom.VideoProfile

/**
 * Acts on the call that the in-call service holds: answers it, ends it (rejecting it while it
 * rings) and routes its sound to the speaker until released.
 */
class CallManager(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var speakerSet = false

    fun answer() {
        call?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun hangUp() {
        call?.let { if (it.state == Call.STATE_RINGING) it.reject(false, null) else it.disconnect() }
    }

    fun enableSpeaker() {
        audioManager.mode = AudioManager.MODE_IN_CALL
        audioManager.isSpeakerphoneOn = true
        speakerSet = true
    }

    fun release() {
        if (speakerSet) audioManager.isSpeakerphoneOn = false
        speakerSet = false
    }

    companion object {
        private var call: Call? = null

        fun setCall(call: Call?) {
            this.call = call
        }
    }
}
