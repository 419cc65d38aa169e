/*
 * Toggles the call video player's sound from a button in VideoListActivity. The network check runs
 * before loadInterstitial is called. The callback reads the "isNoVoice" flag from AgreementPrefs,
 * sets the player volume, swaps the iv_voice icon and writes the flipped flag back.
 */
package com.video.callscreen

import com.valdavan.callscreen.VideoListActivity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.NetworkUtils
import com.mediaplayer.widget.CallVideoPlayer
import com.yl.callshow.soundbyte.R

class VoiceClickListener(private val activity: VideoListActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        try {
            // Toggles the muted state of the video sound
            AndroidUtils.loadInterstitial(activity) {
                // A true isNoVoice means sound is off, so this branch sets volume 1, shows the
                // "on" icon and clears the flag.
                if (AgreementPrefs.getBoolean("isNoVoice")) {
                    CallVideoPlayer.setVolume(1)
                    activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_voice_on)
                    AgreementPrefs.putBoolean("isNoVoice", false)
                } else {
                    // Otherwise it mutes with volume 0, shows the "off" icon and sets the flag, so
                    // the next click reverses this.
                    CallVideoPlayer.setVolume(0)
                    activity.findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_voice_off)
                    AgreementPrefs.putBoolean("isNoVoice", true)
                }
            }
        } catch (e: Exception) {

        }
    }
}
