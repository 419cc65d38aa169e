/*
 * Runs the settings screen: it shows the cache size and app version, and handles update checks,
 * cache clearing, account cancellation, revoking the agreement and a push toggle. Most clicks
 * first call AndroidUtils.loadInterstitial and do their work inside its callback. An update check
 * sends an UpdateRequest through mViewModel.getMainUpdate, and prepareData observes the result.
 * Account cancellation and agreement revocation both post exitRunnable on mainHandler with a 3000
 * ms delay. That runnable runs exitApp, which resets stored flags and deletes files, and then
 * kills the process.
 */
package com.telderix.app.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.ui.viewmodel.UpdateViewModel
import com.appnet.bean.UpdateConfig
import com.mivalio.model.UpdateRequest
import com.zennetor.jwryhcyq.base.BaseViewModelActivity
import com.umeng.analytics.MobclickAgent
import com.yl.callshow.soundbyte.R
import app.agreement.AgreementStore
import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.AppInfo
import app.cache.util.AppProcess
import app.cache.util.CacheUtils
import app.cache.util.ChannelUtil
import app.cache.util.ClickBinder
import app.cache.util.HistoryManager
import app.cache.util.SpHelper
import app.cache.util.StatsReporter
import app.cache.util.StatusBarUtils
import app.cache.util.ToastUtil
import app.ui.dialog.AgreementDialog
import app.ui.dialog.PrivacyPolicyDialog
import app.ui.dialog.TipDialog
import app.ui.dialog.UpdateDialog
import java.io.File
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The overrides below are hooks of BaseViewModelActivity, and mViewModel is the UpdateViewModel
 * that createViewModel resolves through Koin.
 */
class SettingsActivity : BaseViewModelActivity<UpdateViewModel>() {
    /**
     * Holds a new UpdateDialog each time a result reports a newer version.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Created on first use in showCancelAccountDialog and reused after that.
     */
    var cancelAccountDialog: TipDialog? = null
    /**
     * Created on the first delete-account click and reused, with its confirm listener set again on
     * every click.
     */
    private var deleteDialog:TipDialog? = null
    private var revokeAgreementDialog: PrivacyPolicyDialog? = null
    /**
     * Both exit paths post exitRunnable here, and exitApp clears every pending callback on this
     * handler, so a second queued exit is dropped.
     */
    private  var mainHandler = Handler(Looper.getMainLooper())
    // 延迟退出任务
    private val exitRunnable = Runnable {
        // Cleanup must come before killProcess, because nothing runs after the process is killed.
        exitApp()
        AppProcess.instance.killProcess()
    }

    override fun getLayoutId() = R.layout.activity_setting

    override fun createViewModel(): UpdateViewModel = getViewModel()
    /**
     * Sets "permission" to 0, the agreement flag and "push" to false, reports stats, clears
     * history, then deletes files under the external "callshow" directory.
     */
    private fun exitApp() {
        mainHandler.removeCallbacksAndMessages(null)
        AgreementPrefs.putLong("permission", 0)
        AgreementStore.setAgreed(false)
        SpHelper.instance.putBoolean("push",false)

        val statsReporter = StatsReporter()
        statsReporter.report()
        HistoryManager.clear()
        // The path is the external storage root joined to "callshow" with the platform separator.
        val path = Environment.getExternalStorageDirectory().path+File.separator+"callshow"
        clearCacheDir(path)
    }

    /**
     * Deletes only when WRITE_EXTERNAL_STORAGE is granted. Without it, the method does nothing and
     * does not ask for the permission.
     */
    private fun clearCacheDir(path: String) {
        // 1. 检查有没有写入权限
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // 2. 没有权限时不删除
        } else {
            // 3. 如果有权限，执行删除操作
            deleteFilesInDirectory(File(path))
        }
    }

    /**
     * Runs on each mainUpdate emission while the activity is the lifecycle owner. configValue is
     * parsed into UpdateConfig before status is checked.
     */
    override fun prepareData() {
        mViewModel.mainUpdate.observe(this) {
            val gson = Gson()
            val config = gson.fromJson(it.configValue,UpdateConfig::class.java)
            if (it.status == 1){
                // Returns without any toast, so a missing config or versionId gives the user no
                // feedback.
                if (config == null || config.versionId==null){
                    return@observe
                }
                if (CacheUtils.isNewVersion(AppInfo.versionName(),config.versionId!!)){
                    // versionBody, downloadUrl and mustUpdate are force-unwrapped, so a config
                    // that reports a newer version must carry all three.
                    updateDialog = UpdateDialog(this,config.versionId!!,config.versionBody!!,config.downloadUrl!!,config.mustUpdate!!)
                    updateDialog?.show()
                }else{
                    ToastUtil.show("您已是最新版本")
                }
            }else{
                // Any status other than 1 shows the same message as an up-to-date check.
                ToastUtil.show("您已是最新版本")
            }
        }
    }


    override fun initAd() {

    }


    override fun initViews(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "setting")
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.fitStatusBar(this, rlTop)
        StatusBarUtils.setLightStatusBar(this, true)
        // Read once here; the clear-cache confirm handler reads it again and writes it back into
        // the same TextView.
        val cache_size = CacheUtils.getCacheSize(this)
        val sz_qchc = findViewById<TextView>(R.id.iv_sz_qchc)
        sz_qchc.text = cache_size
        val update_right = findViewById<TextView>(R.id.iv_update_right)
        update_right.text = "V "+ AppInfo.versionName()
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ClickBinder.bindClick(ivBack, object : ClickBinder.ClickListener {
            override fun onClick() {
                finish()
            }
        })
        //检查更新
        val rlUpdate = findViewById<RelativeLayout>(R.id.rl_update)
        // The request uses a fixed appSource, the install channel and the configKey
        // "version_message_info". Its result arrives through the mainUpdate observer in
        // prepareData, not here.
        ClickBinder.bindClick(rlUpdate, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@SettingsActivity) {
                    MobclickAgent.onEvent(this@SettingsActivity, "jcgx")
                    val updateRequest = UpdateRequest()
                    updateRequest.appSource = "ylldx"
                    updateRequest.channelName = ChannelUtil.getChannel(this@SettingsActivity)
                    updateRequest.configKey = "version_message_info"
                    mViewModel.getMainUpdate(updateRequest)
                }
            }
        })
        //清除缓存
        val rlSzQchc = findViewById<RelativeLayout>(R.id.rl_sz_qchc)
        ClickBinder.bindClick(rlSzQchc, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@SettingsActivity) {
                    MobclickAgent.onEvent(this@SettingsActivity, "qchc")
                    // Tests for emptiness by matching the formatted string from getCacheSize
                    // against "0.00B" exactly, so a zero size in any other format still opens the
                    // dialog.
                    if (CacheUtils.getCacheSize(this@SettingsActivity) == "0.00B") {
                        Toast.makeText(this@SettingsActivity, "您的应用已经很干净了！", Toast.LENGTH_SHORT).show()
                    } else {
                        // A new dialog is built on each click, and the cache is cleared only when
                        // the user confirms.
                        val cacheDialog = AgreementDialog(this@SettingsActivity)
                        cacheDialog.setListener(object : AgreementDialog.Listener {
                            override fun onConfirm() {
                                CacheUtils.clearCache(this@SettingsActivity)
                                val cache_size = CacheUtils.getCacheSize(this@SettingsActivity)
                                val sz_qchc = findViewById<TextView>(R.id.iv_sz_qchc)
                                sz_qchc.setText(cache_size)
                            }
                        })
                        cacheDialog.show()
                    }
                }
            }
        })
        //注销账户
        val rlDeleteAccount = findViewById<RelativeLayout>(R.id.rl_delete)
        ClickBinder.bindClick(rlDeleteAccount, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@SettingsActivity) {
                    if (deleteDialog == null){
                        deleteDialog = TipDialog(this@SettingsActivity, 0)
                    }
                    deleteDialog?.setOnConfirmClickListener(object :TipDialog.OnConfirmClickListener{
                        override fun onConfirm() {
                            // Confirming this first dialog opens a second one, so cancelling the
                            // account takes two confirmations.
                            showCancelAccountDialog()
                        }

                    })
                    deleteDialog?.show()
                }
            }
        })
        //注销用户
        val rlDeleteUser = findViewById<RelativeLayout>(R.id.rl_delete_user)
        ClickBinder.bindClick(rlDeleteUser,object : ClickBinder.ClickListener{
                override fun onClick() {
                    AndroidUtils.loadInterstitial(this@SettingsActivity) {
                        // Reused like deleteDialog. Confirming shows a toast and schedules
                        // exitRunnable 3000 ms later, the same exit path as account cancellation.
                        if (revokeAgreementDialog== null){
                            revokeAgreementDialog = PrivacyPolicyDialog(this@SettingsActivity)
                        }
                        revokeAgreementDialog?.setListener(object : PrivacyPolicyDialog.Listener{
                            override fun onConfirm() {
                                Toast.makeText(this@SettingsActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                                // 3秒后执行退出
                                mainHandler.postDelayed(exitRunnable, (3 * 1000).toLong())
                            }

                        })
                        revokeAgreementDialog?.show()
                    }
                }

            })
        val cbPush = findViewById<CheckBox>(R.id.cb_push)
        // The initial state is set before the listener below is attached, so restoring the saved
        // value neither writes the preference nor triggers an interstitial.
        cbPush.isChecked =  SpHelper.instance.getBoolean("push",false)
        // The box toggles at once, but the "push" preference is written only inside the
        // loadInterstitial callback.
        findViewById<CheckBox>(R.id.cb_push).setOnCheckedChangeListener { buttonView, isChecked ->
            AndroidUtils.loadInterstitial(this) {
                SpHelper.instance.putBoolean("push",isChecked)
            }
        }
    }
        /**
         * 【核心】删除目录下的文件和子目录（递归），跳过 CallPhoneVideo、CallShowRing 中保存的文件
         */
        private fun deleteFilesInDirectory(directory: File?) {
            // Returns at once for null, a missing path or a plain file. For a directory it works
            // depth-first, and the last step deletes the directory itself.
            if (directory == null || !directory.exists() || !directory.isDirectory) {
                return
            }
            // listFiles returns null on an I/O error, and then only the final directory delete is
            // tried.
            val files = directory.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isFile){
                        // Both checks are substring matches on the whole stored string. If
                        // CallPhoneVideo holds "/x/a.mp4", then "/x/a.mp" is kept too, along with
                        // "/x/a.mp4".
                        if (AgreementPrefs.getString("CallPhoneVideo")!=null && AgreementPrefs.getString("CallPhoneVideo").contains(file.toString())) {
                            continue
                        }
                        if(AgreementPrefs.getString("CallShowRing")!=null && AgreementPrefs.getString("CallShowRing").contains(file.toString())){
                            continue
                        }
                        // The result of delete is ignored, so a file that cannot be deleted is
                        // skipped without notice.
                        file.delete()
                    }else if (file.isDirectory){
                        // File.delete fails on a non-empty directory. A directory still holding a
                        // kept file therefore stays, and so does each of its parents.
                        deleteFilesInDirectory(file)
                    }
                }
            }
            // 最后删除空文件夹
            directory.delete()
        }
    /**
     * Builds the type-1 TipDialog on first use. Confirming shows a toast and schedules
     * exitRunnable on mainHandler after 3000 ms.
     */
    fun showCancelAccountDialog() {
        if (cancelAccountDialog == null){
            cancelAccountDialog = TipDialog(this, 1)
        }
        cancelAccountDialog?.setOnConfirmClickListener(object : TipDialog.OnConfirmClickListener{
            override fun onConfirm() {
                Toast.makeText(this@SettingsActivity , "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // 3秒后执行退出
                mainHandler.postDelayed(exitRunnable, (3 * 1000).toLong())
            }

        })
        cancelAccountDialog?.show()

    }


}
