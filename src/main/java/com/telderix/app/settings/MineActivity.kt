/*
 * Builds a profile-style menu screen where each entry opens another screen or an in-app web page,
 * plus a native ad slot. Most taps go through AndroidUtils.loadInterstitial, and the navigation
 * runs inside the callback passed to it. The local video entry first checks storage permissions,
 * shows an explanation dialog, and then requests them through RxPermissions. A separate
 * all-files-access check in onActivityResult can also lead to the same video screen, and every
 * pause writes two preference flags.
 */
package com.telderix.app.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.umeng.analytics.MobclickAgent
import com.valdavan.callscreen.LocalVideoActivity
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R
import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.ToastUtil
import app.cache.util.ClickBinder
import app.cache.util.StatusBarUtils
import app.ui.dialog.PermissionDialog
import app.ui.dialog.PermissionGuideDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import app.call.ui.navigation.Navigator
import org.jetbrains.anko.startActivity

/**
 * Layout, ad and click wiring come from the BaseActivity hooks it overrides, so this class never
 * calls setContentView itself.
 */
class MineActivity : BaseActivity() {
    // Layout resource of this screen
    override fun getLayoutId() = R.layout.activity_mine

    /**
     * Looks up each entry by id and binds a listener, so every id used here must exist in the
     * layout or findViewById returns null and the call fails.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        val rlMine = findViewById<RelativeLayout>(R.id.rl_mine_top)
        // Adds the top padding to the header so the header sits below the status bar area.
        StatusBarUtils.fitStatusBar(this, rlMine)
        // The back arrow closes this screen directly and shows no interstitial, unlike the menu
        // entries below.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener { v: View? -> this.finish() })

        // The call-history entry is bound as an ImageView even though its id reads like a layout;
        // changing the layout's view type requires changing this generic.
        val rlCallShow: ImageView = findViewById(R.id.rl_call_show)
        ClickBinder.bindClick(rlCallShow, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    this@MineActivity.startActivity<CallHistoryActivity>()
                }
            }
        })

        // Only this entry skips the up-front interstitial; the interstitial is shown later, once
        // storage permission is known to be granted.
        val rlSetLocal: ImageView = findViewById(R.id.rl_set_local)
        ClickBinder.bindClick(rlSetLocal, object : ClickBinder.ClickListener {
            override fun onClick() {
                checkPermissionsAndOpen()
            }
        })

        val rlSetting: LinearLayout = findViewById(R.id.rl_setting)
        ClickBinder.bindClick(rlSetting, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    this@MineActivity.startActivity<SettingsActivity>()
                }
            }
        })

        // The analytics event and the web page open together inside the interstitial callback, so
        // the event is recorded only if that callback runs.
        val rlXy: LinearLayout = findViewById(R.id.rl_xy)
        ClickBinder.bindClick(rlXy, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    MobclickAgent.onEvent(this@MineActivity, "yhxy")
                    // Each web entry passes a page key, a title and the value 1 to
                    // Navigator.openWebWithType; the two agreement pages and the two list pages
                    // differ only in key and title.
                    Navigator.openWebWithType(
                        this@MineActivity,
                        "user_agreement", "用户协议", 1
                    )
                }
            }
        })

        val rlYs: LinearLayout = findViewById(R.id.rl_ys)
        ClickBinder.bindClick(rlYs, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    MobclickAgent.onEvent(this@MineActivity, "ysxy")
                    Navigator.openWebWithType(
                        this@MineActivity,
                        "privacy_agreement", "隐私协议", 1
                    )
                }
            }
        })

        val rlGywm: LinearLayout = findViewById(R.id.rl_gywm)
        ClickBinder.bindClick(rlGywm, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    MobclickAgent.onEvent(this@MineActivity, "gywm")
                    this@MineActivity.startActivity<AboutActivity>()
                }
            }
        })

        val rlLxkf: LinearLayout = findViewById(R.id.rl_lxkf_mine)
        ClickBinder.bindClick(rlLxkf, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    MobclickAgent.onEvent(this@MineActivity, "lxkf")
                    this@MineActivity.startActivity<ContactActivity>()
                }
            }
        })

        val rlYjfk: LinearLayout = findViewById(R.id.rl_yjfk_mine)
        ClickBinder.bindClick(rlYjfk, object : ClickBinder.ClickListener{
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    MobclickAgent.onEvent(this@MineActivity, "yjfk")
                    this@MineActivity.startActivity<FeedbackActivity>()
                }
            }
        })

        // Unlike the agreement entries above, the SDK-list and detailed-list entries record no
        // analytics event.
        val rlSdk: LinearLayout = findViewById(R.id.rl_sdk)
        ClickBinder.bindClick(rlSdk, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    Navigator.openWebWithType(
                        this@MineActivity,
                        "sdk_list_agreement", "第三方SDK列表", 1
                    )
                }
            }
        })

        val rlDetailed: LinearLayout = findViewById(R.id.rl_detailed)
        ClickBinder.bindClick(rlDetailed, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    Navigator.openWebWithType(
                        this@MineActivity,
                        "detailed_list_agreement", "收集个人信息明示清单", 1
                    )
                }
            }
        })

        // 给备案文本加下划线
        val tvBeian = findViewById<TextView>(R.id.tv_beian)
        // Underline is added to the existing paint flags, such as anti-aliasing.
        tvBeian.paint.flags = tvBeian.paint.flags or Paint.UNDERLINE_TEXT_FLAG

        // The underlined filing text opens a fixed external page through Navigator.openWeb instead
        // of the typed web pages.
        ClickBinder.bindClick(tvBeian, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@MineActivity) {
                    Navigator.openWeb(this@MineActivity, "https://beian.miit.gov.cn/#/Integrated/recordQuery", "ICP/IP地址/域名信息备案管理系统")
                }
            }
        })
    }

    /**
     * Fills fl_container with a native ad and hides iv_protect.
     */
    override fun initAd() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_container)
        AndroidUtils.loadNative(this, adContainer)
        val ivProtect = findViewById<ImageView>(R.id.iv_protect)
        ivProtect.visibility = View.GONE
    }

    /**
     * Handles only request code 1001; any other result is passed to super and then ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1001) {
            // Before Android R there is no all-files-access permission, so the video screen opens
            // without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On Android R and later, the video screen opens only if the user granted
                // all-files access; otherwise a toast is shown.
                if (Environment.isExternalStorageManager()) {
                    this.startActivity<LocalVideoActivity>()
                } else {
                    ToastUtil.show("无法使用文件权限")
                }
            } else {
                this.startActivity<LocalVideoActivity>()
            }
        }
    }

    /**
     * Runs on every pause, including when this screen opens another activity, so both flags become
     * true after the first time the user leaves.
     */
    override fun onPause() {
        super.onPause()
        AgreementPrefs.put("isFirst", true)
        AgreementPrefs.put("isFirst1", true)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * CheckResult is suppressed because the disposable from subscribe is not stored, so the
     * subscription is never cancelled when the activity ends.
     */
    @SuppressLint("CheckResult")
    fun checkPermissionsAndOpen() {
        val permissions = AndroidUtils.getStoragePermissions()
        // Asks AndroidUtils to check the same storage permission set that is requested below, so
        // both places stay aligned.
        if (AndroidUtils.hasPermissions(*permissions)) {
            AndroidUtils.loadInterstitial(this@MineActivity) {
                this@MineActivity.startActivity<LocalVideoActivity>()
            }
        } else {
            // When a permission is missing, an explanation dialog is shown first, and the system
            // request starts only after the user confirms.
            val permissionDialog = PermissionDialog(this, 0)
            permissionDialog.setListener(object : PermissionDialog.Listener {
                @SuppressLint("CheckResult")
                override fun onConfirm() {
                    // A new RxPermissions is created on each confirm, and the permission list is
                    // fetched again instead of reusing the one from above.
                    val permissionRequester = RxPermissions(this@MineActivity)
                    val storagePermissions = AndroidUtils.getStoragePermissions()
                    permissionRequester.request(*storagePermissions).subscribe(Consumer { permission ->
                        if (permission.granted) {
                            AndroidUtils.loadInterstitial(this@MineActivity) {
                                this@MineActivity.startActivity<LocalVideoActivity>()
                            }
                        } else {
                            PermissionGuideDialog(this@MineActivity).show()
                        }
                    })
                }
            })
            // Shown only on the missing-permission path; if the dialog is dismissed without
            // confirming, nothing is requested.
            permissionDialog.show()
        }
    }
}
