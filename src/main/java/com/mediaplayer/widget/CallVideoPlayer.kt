package com.mediaplayer.widget

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

/** Jzvd's standard player, playing every video with the sound on or off as last chosen. */
class CallVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    JzvdStd(context, attrs) {

    override fun onPrepared() {
        super.onPrepared()
        // The stored volume is applied at every prepare, so a new video starts muted if the sound
        // was last turned off.
        mediaInterface?.setVolume(volume, volume)
    }

    companion object {
        /**
         * This value is shared by every player and starts at full volume until setVolume is
         * called.
         */
        private var volume = 1f

        /** 0 mutes and 1 restores the sound, of the video playing now and of those after it. */
        fun setVolume(volume: Int) {
            this.volume = volume.toFloat()
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(this.volume, this.volume)
        }
    }
}
