/*
 * Shows an incoming-call screen filled from intent extras: caller name, number, background style,
 * and an optional looping vibration and bundled ringtone. initViews starts whichever of vibration
 * and sound the extras ask for. Accept and refuse both only finish the activity. onDestroy then
 * cancels the vibration and pauses and releases the player, so cleanup happens however the screen
 * closes.
 */
package com.telderix.ringstyle

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.yl.callshow.soundbyte.R
import com.zennetor.jwryhcyq.base.BaseActivity
import app.cache.util.StatusBarUtils
import java.io.IOException

class IncomingCallActivity : BaseActivity() {

    /**
     * Fetched from the system service on the first startVibration call and cleared in onDestroy.
     */
    private var vibrator: Vibrator? = null
    /**
     * Created in playRingtone and set back to null after release, either on an IOException or in
     * onDestroy. isPlaying relies on that null.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_incoming_call
    }

    //开始振动
    private fun startVibration() {
        if (vibrator == null) {
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
        if (vibrator!!.hasVibrator()) {
            //循环振动：停100毫秒，振动200毫秒，停100毫秒，振动200毫秒
            vibrator?.vibrate(longArrayOf(100, 200, 100, 200),0)
        }
    }

    /**
     * Vibration is cancelled and the player paused and released here so neither outlives the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        vibrator?.cancel()
        vibrator = null
        if (isPlaying()) {
            pausePlayer()
        }
        // Released whether it still plays or has finished.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun playRingtone() {
        try {
            // The asset descriptor is closed by use as soon as setDataSource returns. prepare and
            // start run afterwards, synchronously on this thread.
            assets.openFd("ring.aac").use { afd ->
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } catch (e: IOException) {
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    private fun isPlaying(): Boolean {
        // The null check comes first, so a released or never-created player reads as not playing.
        return (mediaPlayer != null && mediaPlayer!!.isPlaying)
    }

    fun pausePlayer() {
        if (!isPlaying()) return
        mediaPlayer?.pause()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.setLightStatusBar(this,false)
        findViewById<TextView>(R.id.tv_people).text = intent.getStringExtra("people")
        findViewById<TextView>(R.id.tv_number).text = intent.getStringExtra("number")
        if (intent.getBooleanExtra("vibration",false)) {
            startVibration()
        }
        if (intent.getBooleanExtra("voice",false)) {
            playRingtone()
        }
        // Values other than 1 to 4, including the default 0, leave iv_style with whatever image
        // its layout sets.
        when (intent.getIntExtra("style",0)) {
            1-> {
                findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_bg_1)
            }
            2-> {
                findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_bg_2)
            }
            3-> {
                findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_bg_3)
            }
            4-> {
                findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_bg_4)
            }
        }
        findViewById<LinearLayout>(R.id.ll_call_refuse).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_call_accept).setOnClickListener {
            finish()
        }
    }

    /**
     * Left empty, so BaseActivity's initAd step loads nothing on this screen.
     */
    override fun initAd() {
    }
}
