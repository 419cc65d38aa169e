/*
 * Shows a full-screen call screen over the lock screen for incoming, outgoing, active and manually
 * dialed calls. It is opened either through start, whose extras carry the number and direction, or
 * with a data Uri holding a number to dial. initViews stores that data and wires the buttons, and
 * initAd then chooses the layout for the stored direction, so initAd must run after initViews.
 * Answering and hanging up go through CallManager, while EventBus "pickUp" and "hangUp" messages
 * switch to the timed state or stop the screen's work. A main-looper Handler counts call seconds
 * until cleanup stops it and drops the EventBus registration.
 */
package com.valdavan.callscreen

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import app.api.ApiHolder
import app.cache.util.AgreementPrefs
import app.cache.util.ClickBinder
import app.cache.util.LogUtils
import app.callshow.util.CallManager
import app.callshow.util.TimeFormatter
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import app.ui.dialog.PermissionGuideDialog
import app.ui.dialog.SmsReplyDialog
import com.zennetor.jwryhcyq.base.BaseActivity
import com.mivalio.model.EventMessage
import com.valdavan.callscreen.CallShowService.CallDirection
import com.yl.callshow.soundbyte.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.functions.Consumer

class CallActivity : BaseActivity() {

    /**
     * Number used for display, dialing, the SMS reply and the area lookup; it comes from the Uri
     * text after the colon or from the "phone" extra.
     */
    private var phoneNumber: String? = null

    /**
     * Selects the layout in initAd and what the pick-up button does; CALL_MAKE makes pick-up place
     * a call instead of answering one.
     */
    private var callType: CallDirection? = null
    /**
     * Seconds counted by timerHandler; it starts from the "time" extra when that is present and is
     * zeroed by cleanup.
     */
    private var callDuration = 0
    private var callController: CallManager? = null
    /**
     * Assigned only in the VideoView's prepared callback, so it stays null until a ringtone video
     * is ready; the mute toggle reads it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Voice-call stream volume captured by enableSpeaker so that disableSpeaker can put it back.
     */
    private var originalVolume = 0
    /**
     * State of the speaker toggle; initAd sets it to true for outgoing calls because it switches
     * the speaker on there.
     */
    private var speakerOn = false

    /**
     * 通话计时，每秒刷新一次
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        // Each message 100 re-posts itself after 1000 ms, forming a once-a-second loop, so three
        // ticks take callDuration from 0 to 3. Removing pending 100s first collapses duplicate
        // posts, such as onPickUp running from both initAd and a "pickUp" event, into a single
        // loop.
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                removeMessages(100)
                callDuration++
                findViewById<TextView>(R.id.tv_call_number_label)?.text =
                    "通话中：${TimeFormatter.instance.formatTime(callDuration)}"
                sendEmptyMessageDelayed(100, 1000)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_callshow_main
    }

    /**
     * Registers with EventBus before anything else so that the unregister in cleanup has a
     * matching registration. It then reads the call data, applies the window flags and binds every
     * button.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        Log.e("call show", "initView ${intent.getData()}")
        EventBus.getDefault().register(this)
        callController = CallManager(this)
        if (intent != null) {
            if (intent.getData() != null) {
                // A Uri such as "tel:12345" splits on ":" into ["tel", "12345"]; element 1 becomes
                // the number, and the screen treats the call as a manual dial.
                var parts = intent?.data?.toString()!!.split(":")
                if (parts.isNotEmpty()) {
                    this.phoneNumber = parts[1]
                    this.callType = CallDirection.CALL_MAKE
                }
            } else {
                // Without a data Uri, the number, direction and elapsed seconds come from the
                // extras written by start ("phone", "type") plus an optional "time" that defaults
                // to 0.
                this.phoneNumber = (getIntent().getStringExtra("phone"))
                this.callType = intent.getSerializableExtra("type") as CallDirection?
                this.callDuration = intent.getIntExtra("time", 0)
            }
        }
        val decor = window.decorView
        // Immersive sticky mode hides the navigation bar, and a swipe brings it back only
        // temporarily.
        decor.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        // 设置来电界面窗口标志
        setWindowFlags()
        // 初始化视频全屏显示
        setVideoFullscreen()
        // 直接在 on Click 里处理不同逻辑（不用重载）
        ClickBinder.bindClick(
            findViewById<ImageView>(R.id.iv_phone_pick_up),
            object : ClickBinder.ClickListener {
                // For a manual dial, the number is handed to ACTION_CALL, which places the call
                // directly and needs the CALL_PHONE permission, and this screen closes. Any other
                // direction answers the ringing call through CallManager.
                override fun onClick() {
                    if (callType == CallDirection.CALL_MAKE) {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.setData(Uri.parse("tel:" + phoneNumber))
                        startActivity(intent)
                        finish()
                    } else {
                        answerCall()
                    }
                }
            })

        ClickBinder.bindClick(
            findViewById<ImageView>(R.id.iv_phone_hang_up),
            object : ClickBinder.ClickListener {
                override fun onClick() {
                    hangUpCall()
                }
            })

        findViewById<TextView>(R.id.tv_voice).setOnClickListener(object :
            View.OnClickListener {
            // Muting only sets the ringtone video's player volume to 0/0 and swaps the icon and
            // label; call audio is not touched here. If no video has been prepared, mediaPlayer is
            // null, and the exception lands in the empty catch, leaving both icon and label
            // unchanged.
            override fun onClick(v: View) {
                try {
                    if (muted == false) {
                        if (mediaPlayer!!.isPlaying()) {
                            mediaPlayer!!.setVolume(0f, 0f)
                        }
                        // Bounds must be set because setCompoundDrawables, unlike its
                        // WithIntrinsicBounds variant, draws with the drawable's existing bounds.
                        val drawable = resources.getDrawable(R.drawable.voice_mute)
                        drawable.setBounds(
                            0,
                            0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight()
                        )
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                            null,
                            drawable,
                            null,
                            null
                        )
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawablePadding(4)
                        findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                        muted = true
                    } else {
                        if (mediaPlayer!!.isPlaying()) {
                            mediaPlayer!!.setVolume(1f, 1f)
                        }
                        val drawable = resources.getDrawable(R.drawable.voice)
                        drawable.setBounds(
                            0,
                            0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight()
                        )
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                            null,
                            drawable,
                            null,
                            null
                        )
                        findViewById<TextView>(R.id.tv_voice).setCompoundDrawablePadding(4)
                        findViewById<TextView>(R.id.tv_voice).text = "静音"
                        muted = false
                    }
                } catch (e: Exception) {

                }
            }

        })

        findViewById<TextView>(R.id.tv_sms).let {
            ClickBinder.bindClick(it, object : ClickBinder.ClickListener {
                override fun onClick() {
                    sendSmsWithPermission()
                }
            })
        }



        findViewById<TextView>(R.id.tv_ysq).let {

            ClickBinder.bindClick(it, object : ClickBinder.ClickListener {
                override fun onClick() {
                    LogUtils.log("call voice $speakerOn")
                    // The flag flips before the audio call runs, and failures inside both helpers
                    // are caught, so the flag always alternates on each tap.
                    if (speakerOn == false) {
                        speakerOn = true
                        enableSpeaker()
                    } else {
                        speakerOn = false
                        disableSpeaker()

                    }

                }
            })

        }


    }

    /**
     * Shows the formatted number, then sets up the screen by direction. An incoming call plays the
     * video, and an outgoing call hides it and turns the speaker on. An active call starts the
     * timer, and a manual dial shows the voice-only layout. The area lookup runs only when a
     * number is known.
     */
    override fun initAd() {
        findViewById<TextView>(R.id.tv_call_number).let {
            it.text = formatPhoneNumber(phoneNumber)
        }
        // 根据通话类型更新状态文本
        if (callType == CallDirection.CALL_IN) {
            //来电
            findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
            showVideoCall()
        } else if (callType == CallDirection.CALL_OUT) {
            //去电
            findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
            hideVideo()
            // This uses CallManager's speaker switch, not the private enableSpeaker, so the
            // speaker icon is not swapped here; speakerOn is set so that the next tap turns the
            // speaker off.
            callController!!.enableSpeaker()
            speakerOn = true
        } else if (callType == CallDirection.CALL_ACTIVE) {
            // 拨打中、接通
            onPickUp()
        } else if (callType == CallDirection.CALL_MAKE) {
            // 手动拨打
            showVoiceCall()
        }

        if (phoneNumber != null) {
            fetchPhoneAddress()
        }


    }

    fun answerCall() {
        callController!!.answer()
    }

    /**
     * The first tick arrives after one second, so the label first reads one second of talk time.
     */
    fun onPickUp() {

        // 已接通：隐藏视频并开始计时
        hideVideo()
        timerHandler.sendEmptyMessageDelayed(100, 1000)
    }

    /**
     * Kept so that onDestroy can cancel an area lookup that is still running.
     */
    private var addressJob: Job? = null
    /**
     * Starts false, so the first tap on tv_voice mutes.
     */
    private var muted = false

    // 申请发送短信权限，通过后弹出短信回复框
    @SuppressLint("CheckResult")
    fun sendSmsWithPermission() {

        // When the grant arrives, the reply dialog opens for phoneNumber; on a denial a guide
        // dialog opens instead.
        RxPermissions(this).request(Manifest.permission.SEND_SMS)
            .subscribe(object : Consumer<Permission> {
                override fun accept(permission: Permission) {
                    if (permission.granted) {
                        SmsReplyDialog(this@CallActivity, phoneNumber).show()
                    } else {
                        // 权限被拒绝，显示权限说明
                        PermissionGuideDialog(
                            this@CallActivity,
                            1
                        ).show()
                    }
                }
            })

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        // An active call also drops its references and releases CallManager; every direction goes
        // through cleanup, so the timer and the EventBus registration end with the screen.
        if (callType == CallDirection.CALL_ACTIVE) {
            intent = null
            callType = null
            callController!!.release()
            cleanup()
        } else {
            cleanup()
        }
        // The lookup coroutine writes to this activity's views, so it is cancelled together with
        // the screen.
        addressJob?.cancel()

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventMessage: EventMessage) {
        Log.e("call show", "event value " + eventMessage.message)
        if (eventMessage.message == "pickUp") {
            onPickUp()
        } else if (eventMessage.message == "hangUp") {
            cleanup()
        }

    }

    @Override
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }


    @Override
    override fun onPause() {
        super.onPause()
        // A manual-dial screen closes as soon as it leaves the foreground, for example when the
        // dialer started by pick-up covers it. The isFinishing check skips a second finish after
        // pick-up has already called it.
        if (callType == CallDirection.CALL_MAKE && !isFinishing) {
            finish()
        }
    }

    fun cleanup() {
        // Removing every pending message ends the timer loop, and the reset duration makes a later
        // onPickUp count from zero.
        timerHandler.removeCallbacksAndMessages(null)
        callDuration = 0
        EventBus.getDefault().unregister(this)
    }

    fun hangUpCall() {
        callController!!.hangUp()

    }


    /**
     * An 11-character number is split 3-4-4, so "13812345678" becomes "138-1234-5678". Null, empty
     * and other lengths are returned unchanged.
     */
    fun formatPhoneNumber(number: String?): String? {
        var number = number
        if (!TextUtils.isEmpty(number)) {
            if (number?.length == 11) {
                number = number?.substring(0, 3) + "-" + number?.substring(3, 7) + "-" + number
                    ?.substring(7)
            }
        }
        return number
    }

    fun setWindowFlags() {
        // Passing the same value as flags and mask sets exactly these four flags and leaves the
        // others alone. Together they let the screen wake the device, appear above the lock screen
        // and stay lit during the call.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams
                .FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    fun setVideoFullscreen() {
        // 创建铺满父布局的布局参数
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Aligning to all four parent edges together with MATCH_PARENT stretches the VideoView
        // over the whole RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        // 将布局参数应用到 VideoView
        findViewById<VideoView>(R.id.videoView).setLayoutParams(params)
    }

    // 查询号码归属地
    fun fetchPhoneAddress() {
        // The coroutine is launched on the main dispatcher so that the result can be written
        // straight into tv_call_loc. Any failure is swallowed and leaves the label as it was.
        addressJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                var options = HashMap<String, Any>()
                options["number"] = phoneNumber!!
                val response = ApiHolder(5).getApi().getPhoneArea(options)

                if (response.data != null) {
                    // Province and city are joined directly, with a space before sp, so "A", "B"
                    // and "C" give "AB C"; a null field appears as "null" in the template.
                    findViewById<TextView>(R.id.tv_call_loc).text =
                        "${response.data?.province}${response.data?.city} ${response.data?.sp}"
                }

            } catch (e: Exception) {

            }
        }

    }

    /**
     * An empty path stored under "CallPhoneVideo" hides the video container; otherwise the file
     * plays. In both cases tv_bh and tv_ysq are hidden and ll_call_3 is shown. The prepared
     * listener is attached after start, which still works because VideoView prepares
     * asynchronously.
     */
    fun showVideoCall() {

        var videoSavePath=AgreementPrefs.getString("CallPhoneVideo")
        LogUtils.log("videoSavePath "+videoSavePath)
        if (TextUtils.isEmpty(videoSavePath)){
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE

        }else{
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setVideoPath(videoSavePath)

            findViewById<VideoView>(R.id.videoView).start()

        }
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(object :
            MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                // The player is kept for the mute toggle, and looping repeats the ringtone until
                // the video is stopped.
                mediaPlayer = mp

                //开始播放
                mediaPlayer?.start()
                //循环播放
                mediaPlayer?.setLooping(true)

                if (mediaPlayer!!.isPlaying()) {
                    mediaPlayer!!.setVolume(1f, 1f)
                }


                mp!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        // The VideoView's background stays in place until the first frame renders
                        // and is cleared only then; returning true marks the info event as
                        // handled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                            //设置播放视频后背景颜色
                            findViewById<VideoView>(R.id.videoView).setBackgroundColor(
                                Color.TRANSPARENT
                            )
                        }
                        return true
                    }

                })

            }

        })
    }

    /**
     * Used for both outgoing and answered calls: playback stops, the speaker button appears and
     * ll_call_3 is hidden.
     */
    fun hideVideo() {
        if (findViewById<VideoView>(R.id.videoView).isPlaying()) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }

    /**
     * The manual-dial layout has no video, mute or speaker controls, and ll_call_1 is hidden as
     * well.
     */
    fun showVoiceCall() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    /**
     * The voice-call volume is saved before anything changes. Speakerphone is switched on and the
     * stream raised to its maximum only when the speaker was off, and flag 0 shows no volume UI.
     * Failures are caught, so the icon may change without the audio following.
     */
    private fun enableSpeaker() {

        try {
            val drawable = resources.getDrawable(R.drawable.yangshengqi2)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)
            var audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_CALL;  //通话模式
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (audioManager.isSpeakerphoneOn() == false) {
                audioManager.mode = AudioManager.MODE_IN_CALL;  //通话模式
                audioManager.isSpeakerphoneOn = true
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    0
                )

            }

        } catch (e: Exception) {

        }


    }

    /**
     * Switching back restores the volume saved by enableSpeaker, which is still 0 if enableSpeaker
     * has never run. Nothing happens to the audio when the speakerphone is already off.
     */
    private fun disableSpeaker() {

        //通过AudioManager动态控制
        try {

            val drawable = resources.getDrawable(R.drawable.yangshengqi)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)
            var audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    originalVolume,
                    0
                )
            }
        } catch (e: Exception) {

        }

    }

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as a service start the screen.
         * No "time" extra is written, so the counter starts at 0.
         */
        fun start(context: Context, phone: String?, type: CallDirection?) {
            val intent = Intent(context, CallActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }
}
