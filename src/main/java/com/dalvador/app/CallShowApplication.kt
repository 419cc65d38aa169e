/*
 * Sets up the app process and runs a one-second countdown on the main looper. A Started event
 * loads the call details, and each tick posts and saves a Running state. When the count reaches
 * zero it saves an Ended state and opens the incoming-call screen with those details. Pause,
 * Paused, Finished and Idle events store the state and cancel the ticks. Foreground and background
 * observers are only added by initUmeng, and they post a foreground event or start the timer
 * service while running.
 */
package com.dalvador.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import app.agreement.AgreementStore
import callshow.cache.store.CacheUtils
import app.cache.util.ActivityTracker
import app.cache.util.AgreementPrefs
import app.cache.util.ChannelUtil
import app.di.modules.modules as appModules
import app.call.ui.setting.ForegroundEvent
import app.call.ui.setting.TimerState
import app.call.ui.setting.TimerStore
import app.call.ui.setting.startTimerService
import com.telderix.ringstyle.IncomingCallActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import app.cache.util.LogUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level

class CallShowApplication : Application() ,LifecycleObserver, Application.ActivityLifecycleCallbacks {


    companion object {
        /**
         * Delegates.notNull makes any read before onCreate assigns it throw IllegalStateException,
         * so getContext is usable only after application creation.
         */
        var CONTEXT: Context by Delegates.notNull()

        fun getContext() = CONTEXT

    }

    object TimerHolder {
        /**
         * Builds the cache once and keeps it on the application's timer field, so later calls
         * return that instance. The cast throws if the context's application is not
         * CallShowApplication.
         */
        fun obtain(context: Context): CacheUtils {
            val app = context.applicationContext as CallShowApplication
            return app.timer ?: app.buildTimer().also { app.timer = it }
        }
    }

    var timer: CacheUtils? = null
    /**
     * Seconds left in the current countdown. It is set from a Started event and decremented once
     * per handler tick.
     */
    private var countdown = 0
    private val processName = "com.yl.callshow.soundbyte"
    /**
     * The fields from people through style copy the Started event. They are carried into every
     * Running and Ended state and into the incoming-call intent extras.
     */
    private var people = ""
    private var number = ""
    private var voice = false
    private var vibration = false
    private var style = 1

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        // MMKV is initialized before the process check, so every process of the app can use it,
        // not just the one that passes the check.
        MMKV.initialize(this)

        //非主进程使用独立的webview数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = readProcessName(this)
            if (packageName != processName) {
                // From Android P on, each process using WebView needs its own data directory, so
                // any process not named after the package gets its own name as the suffix. This
                // must run before any WebView is created in that process.
                WebView.setDataDirectorySuffix(processName!!)
            }
        }

        //只在主进程进行应用初始化
        if (!TextUtils.equals(processName, readProcessName(this))) {
            return
        }

        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@CallShowApplication)
            modules(appModules)
        }
        // Registration is what makes the @Subscribe timer handlers below receive events.
        // onTerminate undoes it.
        EventBus.getDefault().register(this)
        initChannel()
        // Analytics start at launch only after prior agreement. Otherwise this public method must
        // be called later, and until then no lifecycle callbacks or process observers exist.
        if (AgreementStore.isAgreed()) {
            initUmeng()
        }

    }

    private fun initChannel() {
        AgreementPrefs.putChannel("cpt_chl", ChannelUtil.getChannel(this))
    }

    fun initUmeng() {
        UMConfigure.preInit(
            this,
            "YOUR_UMENG_APPKEY",
            ChannelUtil.getChannel(this)
        )
        UMConfigure.init(
            this, "YOUR_UMENG_APPKEY",
            ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, ""
        );
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        // Activity callbacks and the process lifecycle observer are added only here. Calling
        // initUmeng twice would register each of them twice.
        registerActivityLifecycleCallbacks(this)

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed in attachBaseContext, before onCreate runs any code from
        // secondary dex files.
        MultiDex.install(base)
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }


    override fun onActivityResumed(activity: Activity) {
        ActivityTracker.instance.onResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityTracker.instance.onDestroyed(activity)
    }


    //读取进程名称
    private fun readProcessName(context: Context): String? {
        return try {
            // The cmdline entry ends with NUL bytes, and trim with a bound of space strips them
            // along with whitespace. Any read failure returns null; the file is closed either way.
            BufferedReader(FileReader(File("/proc/self/cmdline"))).use { it.readLine() }
                .trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    //Lifecycle
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForegrounded() {
        LogUtils.e("application onAppForegrounded")
        // ON_START fires when the first activity of the process becomes visible, not for each
        // activity.
        EventBus.getDefault().post(ForegroundEvent)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackgrounded() {
        LogUtils.e("application onAppBackgrounded")
        if (TimerStore.timerState is TimerState.Running) {
            // Backgrounding with the stored state still Running hands the countdown to the timer
            // service.
            startTimerService(this)
        }
    }

    private fun buildTimer(): CacheUtils {
        return CacheUtils.Builder(this).apply {
            //缓存最大1G
            maxSize(1024L * 1024 * 1024)
            //最大缓存个数
            capacity(100)
        }.build()
    }

    //Eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Started) {
        LogUtils.e("application timer Start")
        countdown = event.countdown
        people = event.people
        number = event.number
        voice = event.voice
        vibration = event.vibration
        style = event.style
        // The first tick comes one second later. Because each tick removes pending 100 messages
        // before rescheduling, duplicate Started events collapse into one tick chain.
        handler.sendEmptyMessageDelayed(100, 1000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Finished) {
        LogUtils.e("application timer Finished")
        TimerStore.saveTimerState(event)
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Paused) {
        LogUtils.e("application timer Paused")
        TimerStore.saveTimerState(event)
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Pause) {
        LogUtils.e("application timer Pause")
        // Pause is turned into Paused, so saving and cancelling happen in one place. It uses the
        // event's own countdown, not this class's field.
        EventBus.getDefault().post(
            TimerState.Paused(
                event.countdown,
                event.people,
                event.number,
                event.voice,
                event.vibration,
                event.style
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerState.Idle) {
        LogUtils.e("application timer Idle")
        TimerStore.saveTimerState(event)
        handler.removeCallbacksAndMessages(null)
    }

    //Timer
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                removeMessages(100)
                // A trace for countdown 3: one second gives 2 Running, two seconds give 1 Running,
                // and three seconds give 0 Ended with the screen launched. The tick after that
                // reaches -1 and returns without rescheduling, which ends the chain.
                if (--countdown < 0) {
                    return
                }
                if (countdown > 0) {
                    val timerState = TimerState.Running(
                        countdown,
                        people,
                        number,
                        voice,
                        vibration,
                        style
                    )
                    EventBus.getDefault().post(
                        timerState
                    )
                    TimerStore.saveTimerState(timerState)

                } else if (countdown == 0) {
                    // The end flag and the Ended state are saved before the events are posted, so
                    // subscribers that read TimerStore see the end.
                    TimerStore.isTimerEnd = true
                    TimerState.Ended(
                        countdown,
                        people,
                        number,
                        voice,
                        vibration,
                        style
                    ).apply {
                        TimerStore.saveTimerState(this)
                        EventBus.getDefault().post(this)
                    }
                    EventBus.getDefault().post(ForegroundEvent)
                    val intent = Intent(this@CallShowApplication, IncomingCallActivity::class.java)
                    // Starting an activity from the Application context needs
                    // FLAG_ACTIVITY_NEW_TASK, because there is no calling activity task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("people", people)
                    intent.putExtra("number", number)
                    intent.putExtra("voice", voice)
                    intent.putExtra("vibration", vibration)
                    intent.putExtra("style", style)
                    startActivity(intent)
                }
                // This is also reached after the zero case, and it schedules the final tick that
                // stops on -1.
                sendEmptyMessageDelayed(100, 1000)
            }
        }
    }

    override fun onTerminate() {
        stopKoin()
        EventBus.getDefault().unregister(this)
        handler?.let {
            // Clearing with null drops any pending tick so no later countdown message runs.
            it.removeCallbacksAndMessages(null)
        }
        super.onTerminate()
    }


}
