/*
 * Holds app start behind the privacy agreement, then shows a timed splash before opening
 * MainTabActivity. initViews first starts storing agreement URLs in AgreementPrefs, either a fixed
 * set or the results of a config request. It then shows AgreementDialog or goes straight to the
 * animation. The animation posts one shared Runnable, which opens the main screen and finishes
 * this activity; onDestroy removes that Runnable.
 */
package com.yl.callshow.soundbyte.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.dalvador.app.CallShowApplication
import com.app.main.MainTabActivity
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.agreement.AgreementStore
import app.api.ApiHolder
import app.cache.util.AgreementPrefs
import app.cache.util.ChannelUtil
import app.ui.dialog.AgreementDialog

/*
 * 闪屏界面，主要用于将闪屏动画显示给用户，3秒后跳转到主页面。
 */
class SplashActivity : BaseActivity() {
    private val mainHandler = Handler(Looper.getMainLooper())
    override fun getLayoutId(): Int = R.layout.activity_splash
    private val handler = Handler()
    private var targetFlag = 0
    /**
     * This is kept as a single instance so that onDestroy can remove exactly the navigation posted
     * by showSplashAnimation.
     */
    private val navigateRunnable = object : Runnable {
        override fun run() {
            openMainActivity(targetFlag)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {

        // The URL loading is not awaited: it runs in the background while the agreement check
        // below proceeds at once.
        getAgreementList()
        checkPrivacyAgreement()
    }

    private fun checkPrivacyAgreement() {
        if (!AgreementStore.isAgreed()) {
            AgreementDialog.show(
                activity = this, listener = object : AgreementDialog.Listener {
                    override fun onConfirm() {
                        // The agreement is stored before the application's init call and before
                        // the splash starts; the cast below throws unless the application context
                        // is a CallShowApplication.
                        AgreementStore.setAgreed(
                            value = true
                        )
                        (CallShowApplication.getContext() as CallShowApplication).initUmeng()
                        startSplash()
                    }

                    // Declining finishes the splash without opening the main screen.
                    override fun onCancel() {
                        finish()
                    }
                })
        } else {
            startSplash()
        }
    }

    private fun getAgreementList() {
        val channelName = ChannelUtil.getChannel(this)
        // Channels whose name contains this marker get four fixed URLs and make no network
        // request.
        if (channelName.contains("baidu")) {
            AgreementPrefs.put(
                "privacy_agreement",
                "https://h5.protocols.example/protocol-config/app/c991e8abfbda40239792621d2f9cf0d7.html"
            )
            AgreementPrefs.put(
                "user_agreement",
                "https://h5.protocols.example/protocol-config/app/95dd7616a47a475aafad70ccc2307778.html"
            )
            AgreementPrefs.put(
                "sdk_list_agreement",
                "https://h5.protocols.example/protocol-config/app/422d7ea39afe448898c771c2d5652ef5.html"
            )
            AgreementPrefs.put(
                "detailed_list_agreement",
                "https://h5.protocols.example/protocol-config/app/30e43258fc7541edb9b37721a28d9364.html"
            )
        } else {

            // This scope is not tied to the activity, so the request can complete after the
            // activity has been destroyed.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiHolder(2).getApi().getConfig()

                    // Only a 200 code with non-null data writes anything; any other response
                    // leaves the stored URLs as they were.
                    if (response.code == 200 && response.data != null) {
                        // Each item is matched on protocolType: 1 is privacy, 2 is user, 7 is the
                        // SDK list and 8 is the detailed list. Null items and other types are
                        // skipped, and a later item of the same type is written after an earlier
                        // one.
                        for (item in response.data!!) {
                            item?.protocolType?.let { type ->
                                if (type == 1) {
                                    AgreementPrefs.put("privacy_agreement", item.protocolUrl)
                                }
                            }
                            item?.protocolType?.let { type ->
                                if (type == 2) {
                                    AgreementPrefs.put("user_agreement", item.protocolUrl)
                                }
                            }
                            item?.protocolType?.let { type ->
                                if (type == 7) {
                                    AgreementPrefs.put("sdk_list_agreement", item.protocolUrl)
                                }
                            }
                            item?.protocolType?.let { type ->
                                if (type == 8) {
                                    AgreementPrefs.put("detailed_list_agreement", item.protocolUrl)
                                }
                            }


                        }
                    }
                } catch (e: Exception) {
                    // 请求失败时保留已有的协议地址
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun startSplash() {

        showSplashAnimation()
    }

    private fun openMainActivity(direct_flag: Int) {
        val intent = Intent(this, MainTabActivity::class.java)
        // If MainTabActivity is already in the task, the activities above it are cleared; finish
        // then removes the splash so it is not left behind the main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        // Removes any pending navigation, so openMainActivity is not called on a destroyed
        // activity.
        handler.removeCallbacks(navigateRunnable)
    }


override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // 禁用返回键（event.keyCode == KeyEvent.KEYCODE_BACK 表示返回键）
    if (event.keyCode == KeyEvent.KEYCODE_BACK) {
        return true // 返回 true 表示拦截返回键事件
    }
    return super.onKeyDown(keyCode, event)
}

    override fun initAd() {

    }

    private fun showSplashAnimation() {
        findViewById<LottieAnimationView>(R.id.ll_ani).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.ll_ani).playAnimation()
        // The 3000 ms count starts when playback starts, not when it ends, so navigation does not
        // wait for the animation to finish.
        handler.postDelayed(navigateRunnable, 3000)
    }

}
