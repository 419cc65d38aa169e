/*
 * Shows a permission settings screen with four call-related rows and a header counting how many
 * are still off, and sends the user to the matching system screen or runtime request when a row is
 * tapped. Each row has a refresh method that reads its grant state through PermissionUtils and
 * sets the row's label, enabled flag and selected state. refreshPermissionTotal recounts the same
 * four checks into pendingCount and updates the header. Results flow back two ways:
 * onActivityResult refreshes rows and the total after returning from another screen, and the
 * RxPermissions subscriber refreshes the keep-call row and the total on each grant.
 */
package com.zennetor.jwryhcyq.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R

import app.ui.dialog.PermissionGuideDialog
import app.cache.util.PermissionUtils
import app.cache.util.StatusBarUtils

import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * @desc 权限设置
 */
class PermissionSettingsActivity : BaseActivity() {
    /**
     * Number of the four checks still off. It is reset to 4 and recounted on every
     * refreshPermissionTotal call, so it is only current right after that call.
     */
    var pendingCount = 4
    /**
     * Ties the write-settings launch in requestWriteSettings to its result in onActivityResult.
     * Results under any other request code skip the write-settings row refresh there.
     */
    private val requestCode = 1101
    /**
     * Holds the guide dialog created after the latest denied runtime permission, and stays null
     * until the first denial.
     */
    private var permissionDialog: PermissionGuideDialog ?= null

    override fun getLayoutId(): Int {
        return R.layout.activity_set_permission

    }

    /**
     * Binds the back arrow and the four row click handlers. Rows that refresh as granted are
     * disabled, so only rows still off react to taps.
     */
    override fun initViews(bundle: Bundle?) {
        val ll_set_permission_all = findViewById<LinearLayout>(R.id.ll_set_permission_all);
        StatusBarUtils.fitStatusBar(this, ll_set_permission_all);
        StatusBarUtils.setLightStatusBar(this, true)

        val ivBack = findViewById<ImageView>(R.id.iv_set_permission_back);
        ivBack.setOnClickListener{
            finish();
        }

        val llReplaceIncomingCallInterface = findViewById<LinearLayout>(R.id.replace_incoming_call_interface);
        llReplaceIncomingCallInterface.setOnClickListener(View.OnClickListener {
            PermissionUtils.openReplaceIncomingCallSetting(this)
        });

        val llDisplayIncomingCallVideo = findViewById<LinearLayout>(R.id.display_incoming_call_video);
        llDisplayIncomingCallVideo.setOnClickListener(View.OnClickListener {
            PermissionUtils.openDisplayIncomingCallVideoSetting(this)
        });

        val llModifyIncomingCallRing = findViewById<LinearLayout>(R.id.modify_incoming_call_ring);
        llModifyIncomingCallRing.setOnClickListener(View.OnClickListener {
            requestWriteSettings()
        });

        val llRunningKeepCallNormally = findViewById<LinearLayout>(R.id.running_keep_call_normally);
        llRunningKeepCallNormally.setOnClickListener(View.OnClickListener {
            requestPermissions();
        });
        // Fires all four row actions one after another without waiting for any result.
        // requestWriteSettings launches nothing when that permission is already granted.
        val tv_one_touch_permission = findViewById<TextView>(R.id.tv_one_touch_permission)
        tv_one_touch_permission.setOnClickListener {
            PermissionUtils.openReplaceIncomingCallSetting(this)
            PermissionUtils.openDisplayIncomingCallVideoSetting(this)
            requestWriteSettings();
            requestPermissions();
        }
    }

    /**
     * Runs every row refresh and then the header refresh, so the screen shows the grant state read
     * at this point.
     */
    override fun initAd() {
        refreshReplaceIncomingCall()
        refreshDisplayIncomingCallVideo()
        refreshModifyIncomingCallRing()
        refreshRunningKeepCall()
        refreshPermissionTotal()
    }

    /**
     * 刷新权限状态
     */
    @SuppressLint("SetTextI18n")
    private fun refreshPermissionTotal(){
        // Starts from 4 and subtracts one per granted check. For example, with only replace-call
        // and write-settings granted, 4 - 2 = 2 and the header reads "2项".
        pendingCount = 4
        if (PermissionUtils.canReplaceIncomingCall(this)){
            pendingCount--
        }
        if (PermissionUtils.canDisplayIncomingCallVideo(this)){
            pendingCount--
        }
        if (PermissionUtils.canWriteSettings(this)){
            pendingCount--
        }
        if (PermissionUtils.canKeepCallRunning(this))
            pendingCount--
        if (pendingCount <= 0) {
            // All four are granted, so the count text is cleared, the state line reads as fully
            // enabled, and the one-touch button is hidden.
            findViewById<TextView>(R.id.set_permission_total).text =
                ""
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限已全部开启"
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.set_permission_total).text =
                "${pendingCount}项"
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限待开启"
            // Some checks are still off, so the one-touch button is shown again even if an earlier
            // refresh hid it.
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.VISIBLE
        }
    }


    /**
     * 刷新替换来电界面权限状态
     */
    private fun refreshReplaceIncomingCall(){
        // A granted row is disabled and its label marked selected. The else branch restores a
        // clickable, unselected row, so the row follows the permission both ways.
        if (PermissionUtils.canReplaceIncomingCall(this)) {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "已开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = false
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "去开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = true
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = false
        }
    }

    /**
     * 刷新来电视频显示权限状态
     */
    private fun refreshDisplayIncomingCallVideo(){
        // Same pattern as refreshReplaceIncomingCall, driven by canDisplayIncomingCallVideo.
        if (PermissionUtils.canDisplayIncomingCallVideo(this)) {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "已开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = false
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "去开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = true
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = false
        }
    }

    /**
     * 刷新保持通话正常运行权限状态
     */
    private fun refreshRunningKeepCall() {
        // Same pattern, driven by canKeepCallRunning. It is called from initAd and from the
        // runtime permission subscriber, but not from onActivityResult.
        if (PermissionUtils.canKeepCallRunning(this)) {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "已开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = false
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "去开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = true
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = false
        }
    }

    /**
     * 开启修改系统设置权限界面
     */
    private fun requestWriteSettings() {
        try {
            // When the permission is already granted, nothing is launched. Otherwise the system
            // write-settings screen opens for this package, and its result returns under
            // requestCode.
            if (PermissionUtils.canWriteSettings(this)) {
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")

                startActivityForResult(intent, requestCode)
            }
        } catch (e: Exception) {
            // Any failure to open the screen is only printed, and no row changes.
            e.printStackTrace()
        }
    }

    /**
     * 开始权限申请
     */
    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        val writeExternalStorage = "android.permission.WRITE_EXTERNAL_STORAGE"
        val readExternalStorage = "android.permission.READ_EXTERNAL_STORAGE"
        // The array keeps four slots. Below Android 8.0 it asks for phone state, call phone, write
        // storage and read storage.
        val permissions = arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                writeExternalStorage,
                readExternalStorage
        )
        // Android 8.0 及以上将最后一项替换为应答电话权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions[3] = Manifest.permission.ANSWER_PHONE_CALLS
        }

        // requestEach emits one result per name, so the subscriber runs up to four times for one
        // tap. Each grant refreshes the keep-call row and the total, and each denial builds and
        // shows a new guide dialog.
        RxPermissions(this)
            .requestEach(*permissions)
            .subscribe {
                if (it.granted) {
                    refreshRunningKeepCall()
                    refreshPermissionTotal()
                } else {
                    // Each denial replaces the stored reference, so only the newest dialog stays
                    // reachable through permissionDialog. Its confirm button opens this app's
                    // permission page.
                    permissionDialog = PermissionGuideDialog(
                        this,
                        2
                    )
                    permissionDialog?.show()
                }
            }

    }

    /**
     * 刷新是否能全局修改系统设置
     */
    private fun refreshModifyIncomingCallRing(){
        // Uses the same canWriteSettings check that refreshPermissionTotal counts, so the row and
        // the header agree after both refresh.
        if (PermissionUtils.canWriteSettings(this)) {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "已开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = false
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "去开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = true
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = false
        }
    }


    /**
     * 权限设置页返回回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the write-settings launch gets this extra step. That row refreshes only when
        // Settings.System.canWrite now returns true, so a refusal leaves it unchanged.
        if (requestCode == this.requestCode) {
            // 判断是否有修改系统设置的权限
            val b = Settings.System.canWrite(this)
            if (b == true) {
                refreshModifyIncomingCallRing()
            }
        }
        // These run after every activity result, whatever its request code. The keep-call row is
        // not refreshed here, so it updates only through the requestPermissions subscriber or
        // initAd.
        refreshReplaceIncomingCall()
        refreshDisplayIncomingCallVideo()
        refreshPermissionTotal()
    }
}
