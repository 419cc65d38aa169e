package com.telderix.ringstyle

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.call.ui.setting.ForegroundEvent

class TimerService : Service() {
    private val eventBus = EventBus.getDefault()
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun stopService() {
        // On O and newer the service was put in the foreground, so the foreground state and
        // notification are removed first; the service stops on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
            stopSelf()
        } else {
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        //创建 Notification id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is the current millisecond count modulo 10000 plus one, so it falls in 1 to
            // 10000: startForeground refuses 0.
            val notificationId = (System.currentTimeMillis() % 10000).toInt() + 1
            //创建 NotificationChannel
            val notificationChannel = NotificationChannel(
                "Notifa", "timer_news",
                NotificationManager.IMPORTANCE_HIGH
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(notificationChannel)
            //开启前台服务
            val notification: Notification =
                NotificationCompat.Builder(application, "Notifa").build()
            // Runs only on O and newer, right after the channel "Notifa" is created, because the
            // builder refers to that channel id.
            startForeground(notificationId, notification)
        }
        // START_NOT_STICKY means the system will not recreate the service after killing it.
        return START_NOT_STICKY
    }
    override fun onCreate() {
        super.onCreate()
        // Registration in onCreate and unregistration in onDestroy keep the subscription tied to
        // the service's lifetime.
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    //声明推送的方式，自定义在什么线程执行处理该事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ForegroundEvent) {
        stopService()
    }
}
