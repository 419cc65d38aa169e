/*
 * Shows a vertically paged, full-screen list of call-show videos, plays the page that snaps into
 * view, and lets the user set the current video as the incoming-call screen or its audio as the
 * ringtone. The companion's start stores the list, start index and page number statically, and
 * initViews and the field initializers read them back. The scroll listener and the adapter's bind
 * both move the shared currentVideo and currentHolder, and every later action works on those two.
 * A button sets type and calls checkStoragePermission, which goes to startDownload; audio
 * separation then leads to continueIfAlive and performTypeAction, which branches on type again.
 * The ll_back enabled flag marks that no download is running, and it gates both paging and the
 * back key.
 */
package com.valdavan.callscreen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.mivalio.model.CallHistoryResponse.DataDTO
import com.mivalio.model.EventMessage
import com.zennetor.jwryhcyq.base.BaseActivity
import com.zennetor.jwryhcyq.permission.PermissionSettingsActivity
import com.mediaplayer.widget.CallVideoPlayer
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yl.callshow.soundbyte.R

import kotlinx.coroutines.Job

import java.util.HashMap

import androidx.recyclerview.widget.PagerSnapHelper

import org.greenrobot.eventbus.EventBus

import app.download.task.DownloadPaths
import app.download.task.DownloadListener
import app.download.task.DownloadTask
import app.ui.dialog.PermissionGuideDialog
import app.ui.dialog.PermissionDialog
import app.ui.dialog.PhoneCallSettingDialog
import app.ui.dialog.StatusDialog
import app.cache.util.AgreementPrefs
import app.cache.util.ClickBinder
import app.cache.util.PermissionUtils
import app.cache.util.HistoryManager
import app.cache.util.LogUtils
import app.cache.util.NetworkUtils
import app.cache.util.StatusBarUtils
import app.cache.util.ToastUtil
import app.adapter.ItemViewHolder
import app.adapter.base.ItemViewHolderAdapter
import app.agreement.AndroidUtils
import app.callshow.util.AudioSeparator
import app.ringtone.helper.util.RingtoneSetter
import com.video.callscreen.CallClickListener
import com.video.callscreen.DataListLoader
import com.video.callscreen.DownloadClickListener
import com.video.callscreen.VoiceClickListener

class VideoListActivity : BaseActivity() {
    var subscription: Job? = null
    private var snapHelper: PagerSnapHelper? = null
    var type: String? = null
    /**
     * Row whose buttons updateButtonState and the download callbacks change; it is the last bound
     * or last snapped row, whichever came later.
     */
    private var currentHolder: VideoViewHolder? = null
    private var isPaused = false
    /**
     * Item that downloads, ringtone setting and history entries act on; it moves together with
     * currentHolder.
     */
    private var currentVideo: DataDTO? = null
    private var layoutManager: LinearLayoutManager? = null
    var adapter: VideoAdapter? = null
    /**
     * Id-to-view map filled lazily by findCachedView.
     */
    private val viewCache = HashMap<Int, View>()
    /**
     * Starts at the opening index, so the first settle on that page does not restart a video that
     * the adapter's bind already started.
     */
    private var lastPosition = startPosition
    /**
     * Together with the position check in the scroll listener, decides whether reaching the
     * second-to-last item loads another page.
     */
    var hasMore = true
    /**
     * Request codes that onActivityResult matches to decide what to do after the launched screen
     * returns.
     */
    private val requestSetDefault = 100
    private val requestWriteSettings = 101
    private val requestLocalVideo = 102
    override fun getLayoutId() = R.layout.activity_video_list

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this, findCachedView<RelativeLayout>(R.id.rl_video_top))
        StatusBarUtils.setLightStatusBar(this, false)

        snapHelper = PagerSnapHelper()
        snapHelper!!.attachToRecyclerView(findCachedView<RecyclerView>(R.id.rcv_video_list))

        adapter = VideoAdapter(videoList)
        // Vertical scrolling follows ll_back's enabled flag, which the download callbacks clear
        // while a download runs, so the user cannot page away from the video being downloaded.
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return findCachedView<LinearLayout>(R.id.ll_back).isEnabled
            }
        }

        // Configure RecyclerView
        findCachedView<RecyclerView>(R.id.rcv_video_list).layoutManager = layoutManager
        findCachedView<RecyclerView>(R.id.rcv_video_list).adapter = adapter
        // Opens on the index passed to start; scrollToPosition jumps there without an animation.
        findCachedView<RecyclerView>(R.id.rcv_video_list).scrollToPosition(startPosition)

        // Setup event listeners
        findCachedView<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        findCachedView<ImageView>(R.id.iv_voice).setOnClickListener(VoiceClickListener(this))

        // Initialize volume state
        if (AgreementPrefs.getBoolean("isNoVoice")) {
            CallVideoPlayer.setVolume(0)
            findCachedView<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_voice_off)
        } else {
            CallVideoPlayer.setVolume(1)
            findCachedView<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.ic_voice_on)
        }
    }

    /**
     * Registers the listener that turns a settled scroll into a page change: it plays the new
     * page, retargets the shared current state and loads more when near the end.
     */
    override fun initAd() {
        findCachedView<RecyclerView>(R.id.rcv_video_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only a scroll that has come to rest is handled, so a fling across several pages
                // triggers one switch rather than one per page passed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // PagerSnapHelper reports the child it aligned, which is the page now filling
                    // the screen.
                    val snapView = snapHelper!!.findSnapView(layoutManager)
                    val position = recyclerView.getChildAdapterPosition(snapView!!)
                    // A scroll that settles back on the same page leaves playback and the shared
                    // state alone.
                    if (lastPosition != position) {
                        // Stops whatever was playing before the snapped page's player starts, so
                        // only one video plays at a time.
                        Jzvd.releaseAllVideos()
                        val holder = recyclerView.getChildViewHolder(snapView)
                        if (holder is VideoViewHolder) {
                            val isConnected = NetworkUtils.isNetworkAvailable()
                            if (isConnected) {
                                holder.player.startVideo()
                            } else {
                                Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                            }
                            // Later actions (preview, set, download) now apply to the visible
                            // video instead of whatever row was bound last.
                            currentVideo = videoList?.get(position)
                            currentHolder = holder
                        }
                        // Prefetches one page early: with 10 items, settling on index 8 while
                        // hasMore is true bumps pageNumber and fetches. The change-of-position
                        // check keeps this from firing again while the user stays on that item.
                        if (position == videoList!!.size - 2 && hasMore) {
                            pageNumber++
                            fetchVideoList()
                        }
                    }
                    // Recorded for every settle, even when the snapped holder is not a
                    // VideoViewHolder.
                    lastPosition = position
                }
            }
        })
    }
    /**
     * Hands DataListLoader's loadDataList to fetchCallShowAppKey as the callback; the page
     * requested comes from the companion's pageNumber.
     */
    fun fetchVideoList() {
        AndroidUtils.fetchCallShowAppKey(this, DataListLoader(this)::loadDataList)
    }

    /**
     * Sets the current video's url, with its song name and singer, through RingtoneSetter; only a
     * success leads on, to the confirmation dialog.
     */
    fun setCallShowVideo() {
        RingtoneSetter.setRingtone(this,
            currentVideo?.url, currentVideo?.song?.name, currentVideo?.song?.singer,
            object : RingtoneSetter.RingtoneCallback {
                override fun onSuccess() {
                    showCallSetDialog()
                }
            })
    }

    /**
     * Entry point for every button action, dispatching on type once the network is available and
     * storage permission is held.
     */
    @SuppressLint("CheckResult")
    fun checkStoragePermission() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        // The same permission array is spread into both the check and the request below.
        val permissions = AndroidUtils.getStoragePermissions()
        if (AndroidUtils.hasPermissions(*permissions)) {
            // With permission, "call", "ring" and "download" all download first, while "video"
            // opens LocalVideoActivity and handles its result under requestLocalVideo.
            when (type) {
                "call" -> startDownload()
                "video" -> {
                    val intent = Intent(this, LocalVideoActivity::class.java)
                    startActivityForResult(intent, requestLocalVideo)
                }
                "ring" -> startDownload()
                "download" -> startDownload()
                else -> {}
            }
        } else if (type == "download") {
            // Without storage permission a download goes on to performTypeAction, whose "download"
            // branch asks for it.
            continueIfAlive()
        } else {
            // The other actions ask for it here, and a grant runs this dispatch again.
            val dialog = PermissionDialog(this, 0)
            // A denial shows PermissionGuideDialog and leaves type unchanged.
            dialog.setListener(object : PermissionDialog.Listener {
                override fun onConfirm() {
                    RxPermissions(this@VideoListActivity).request(*permissions).subscribe { permission ->
                        if (permission.granted) checkStoragePermission() else PermissionGuideDialog(this@VideoListActivity).show()
                    }
                }
            })
            dialog.show()
        }
    }

    /**
     * Redraws the current row's buttons. A video whose local path equals the stored CallPhoneVideo
     * shows the preview row labelled as set, hides the set button and disables both ivBg and
     * tvShow. Any other video shows the preview row when VideoClick is false and the set row when
     * it is true.
     */
    fun updateButtonState() {
        LogUtils.i("click status " + AgreementPrefs.getBoolean("VideoClick"))
        // VideoClick is one global preference, so the row state chosen on one video carries over
        // to every other one that is not already set.
        if (DownloadPaths.getVideoPath(currentVideo?.url) == AgreementPrefs.getString("CallPhoneVideo")) {
            currentHolder?.rlShow?.visibility = View.VISIBLE
            currentHolder?.llShowRight?.visibility = View.VISIBLE
            currentHolder?.llSet?.visibility = View.GONE
            currentHolder?.tvShow?.text = "已设定"
            currentHolder?.tvSet?.visibility = View.GONE
            currentHolder?.ivBg?.isEnabled = false
            currentHolder?.tvShow?.isEnabled = false
        } else {
            currentHolder?.tvShow?.text = "预览"
            currentHolder?.tvSet?.visibility = View.VISIBLE
            currentHolder?.ivBg?.isEnabled = true
            currentHolder?.tvShow?.isEnabled = true
            if (!AgreementPrefs.getBoolean("VideoClick")) {
                currentHolder?.rlShow?.visibility = View.VISIBLE
                currentHolder?.llShowRight?.visibility = View.VISIBLE
                currentHolder?.llSet?.visibility = View.GONE
            } else {
                currentHolder?.rlShow?.visibility = View.GONE
                currentHolder?.llShowRight?.visibility = View.GONE
                currentHolder?.llSet?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Status dialog in mode 1 whose action does nothing, shown after a denied default or
     * write-settings request.
     */
    fun showPermissionDialog() {
        val dialog = StatusDialog(this, 1)
        dialog.setListener(object : StatusDialog.ActionListener {
            override fun onAction() {
            }
        })
        dialog.show()
    }

    /**
     * Confirmation step: accepting stores the current video's ring path as CallShowRing for every
     * type, and for "call" also records the video and makes it the call screen.
     */
    fun showCallSetDialog() {
        val dialog = StatusDialog(this)
        dialog.setListener(object : StatusDialog.ActionListener {
            override fun onAction() {
                AgreementPrefs.put("CallShowRing", DownloadPaths.getRingPath(currentVideo?.url))
                var exists = false
                when (type) {
                    "call" -> {
                        val history = HistoryManager.getHistory()
                        // Scans the whole history; matching ids only set exists, so duplicates are
                        // harmless and the item is added at most once.
                        for (history1 in history) {
                            if (history1.id == currentVideo?.id) {
                                exists = true
                            }
                        }
                        if (!exists) {
                            // The item goes into history with selected cleared.
                            currentVideo?.selected = false
                            HistoryManager.add(currentVideo!!)
                        }
                        // After this write the current video's path matches CallPhoneVideo, so the
                        // updateButtonState call below draws it as set.
                        AgreementPrefs.put("CallPhoneVideo", DownloadPaths.getVideoPath(currentVideo?.url))
                        AgreementPrefs.put("VideoClick", false)
                        updateButtonState()
                        // Tells other EventBus subscribers that the call video changed;
                        // onActivityResult posts the same message after a local video is chosen.
                        EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
                    }
                    "ring" -> {}
                }
            }
        })
        dialog.show()
    }

    /**
     * Download and separation callbacks can arrive after finish(); stopping here keeps them from
     * opening dialogs or screens from a closing activity.
     */
    fun continueIfAlive() {
        if (isFinishing) return
        performTypeAction()
    }

    /**
     * Downloads the current video. onStart and onDownloading lock paging, back and ivBg and show
     * the progress overlay; onCompleted, onError, onCancel and onPause unlock them and hide it.
     * The UI work is posted with runOnUiThread, so it runs on the main thread whichever thread
     * calls the listener.
     */
    fun startDownload() {
        DownloadPaths.download(currentVideo?.url, object : DownloadListener {
            override fun onCompleted(task: DownloadTask?) {
                LogUtils.d("download onCompleted")
                runOnUiThread {
                    findCachedView<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findCachedView<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // The ring track is taken from the downloaded video and written to the ring
                    // path; only a successful result moves on to the type-specific action.
                    AudioSeparator.separateAudio(
                        DownloadPaths.getVideoPath(currentVideo?.url),
                        DownloadPaths.getRingPath(currentVideo?.url),
                        object : AudioSeparator.Callback {
                            override fun onResult(success: Boolean?) {
                                if (success!!) {
                                    continueIfAlive()
                                } else {
                                    Toast.makeText(this@VideoListActivity, "视频处理失败！", Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                }
            }

            override fun onError(task: DownloadTask?, code: Int) {
                LogUtils.d("download onError")
                runOnUiThread {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findCachedView<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findCachedView<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            // A file already on disk skips both the UI lock and audio separation and goes straight
            // to the type-specific action.
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                continueIfAlive()
            }

            override fun onPrepare(task: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtils.d("download onCancel")
                runOnUiThread {
                    findCachedView<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findCachedView<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.d("download onPause")
                runOnUiThread {
                    findCachedView<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findCachedView<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onStart(task: DownloadTask?) {
                LogUtils.d("download onStart")
                runOnUiThread {
                    findCachedView<LinearLayout>(R.id.ll_back).isEnabled = false
                    currentHolder?.ivBg?.isEnabled = false
                    findCachedView<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.d("download onDownloading")
                runOnUiThread {
                    findCachedView<LinearLayout>(R.id.ll_back).isEnabled = false
                    currentHolder?.ivBg?.isEnabled = false
                    // Progress is cut to a whole number, so 42.7 shows as 42%.
                    findCachedView<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
                }
            }
        })
    }

    /**
     * Second dispatch on type, run once the file (and, on a completed download, its audio) is
     * ready.
     */
    fun performTypeAction() {
        when (type) {
            "call" -> {
                // All four call-related permissions must hold before the set dialog; if any is
                // missing, the user is sent to PermissionSettingsActivity instead.
                if (PermissionUtils.canReplaceIncomingCall(this) && PermissionUtils.canKeepCallRunning(this)
                    && PermissionUtils.canDisplayIncomingCallVideo(this) && PermissionUtils.canWriteSettings(this)
                ) {
                    showCallSetDialog()
                } else {
                    val dialog = PhoneCallSettingDialog(this@VideoListActivity)
                    dialog.setListener(object : PhoneCallSettingDialog.Listener {
                        override fun onConfirm() {
                            val intent = Intent(this@VideoListActivity, PermissionSettingsActivity::class.java)
                            startActivity(intent)
                        }
                    })
                    dialog.show()
                }
            }
            "ring" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        setCallShowVideo()
                    } else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:${this.packageName}")
                        startActivityForResult(intent, requestWriteSettings)
                    }
                }
            "download" -> {
                // Having the permission here only shows a success toast, since startDownload has
                // already finished by this point.
                val downloadPermissions = AndroidUtils.getStoragePermissions()
                if (AndroidUtils.hasPermissions(*downloadPermissions)) {
                    ToastUtil.show("下载成功")
                } else {
                    val downloadPermissionDialog = PermissionDialog(this, 0)
                    downloadPermissionDialog.setListener(object : PermissionDialog.Listener {
                        @SuppressLint("CheckResult")
                        override fun onConfirm() {
                            val permissions = AndroidUtils.getStoragePermissions()
                            // request answers once for all the permissions, so startDownload or the
                            // denied dialog runs once.
                            RxPermissions(this@VideoListActivity).request(*permissions)
                                .subscribe { permission ->
                                    if (permission.granted) {
                                        startDownload()
                                    } else {
                                        PermissionGuideDialog(this@VideoListActivity).show()
                                    }
                                }
                        }
                    })
                    downloadPermissionDialog.show()
                }
            }
        }
    }

    /**
     * Routes results from the screens this activity launched back into the same flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("setdefault callback $resultCode")
        when (requestCode) {
            requestSetDefault -> {
                // The default request continues to the set dialog only on RESULT_OK; any other
                // result shows the mode-1 status dialog.
                if (resultCode == RESULT_OK) {
                    showCallSetDialog()
                } else {
                    showPermissionDialog()
                }
            }
            requestWriteSettings -> {
                // The write-settings result is judged by re-checking canWrite, not by resultCode.
                if (Settings.System.canWrite(this)) {
                    setCallShowVideo()
                } else {
                    showPermissionDialog()
                }
            }
            requestLocalVideo -> {
                // Refreshes the row and posts the change event whatever resultCode the local video
                // screen returned.
                updateButtonState()
                EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
            }
            1001 -> {
                // Runs the same dispatch as checkStoragePermission's granted branch when the API
                // level is below 30 or all-files access is held.
                if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
                    when (type) {
                        "call" -> startDownload()
                        "video" -> {
                            val intent = Intent(this, LocalVideoActivity::class.java)
                            startActivityForResult(intent, requestLocalVideo)
                        }
                        "ring" -> startDownload()
                        "download" -> startDownload()
                        else -> {}
                    }
                } else {
                    ToastUtil.show("无法使用文件权限")
                }
            }
            else -> {}
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is blocked while a download is running
            if (findCachedView<LinearLayout>(R.id.ll_back).isEnabled) {
                return super.dispatchKeyEvent(event)
            }
            // Returning true consumes the back key while ll_back is disabled, so a running
            // download cannot be left by pressing back.
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Looks up each row's child views once, when the row is created, so binds reuse the
     * references.
     */
    inner class VideoViewHolder(private val rootView: View) : ItemViewHolder(rootView) {
        // Cache view references
        val tvName: TextView = rootView.findViewById(R.id.tv_video_name)
        val ivBg: ImageView = rootView.findViewById(R.id.iv_bg)
        val player: CallVideoPlayer = rootView.findViewById(R.id.jz_video)
        val tvShow: TextView = rootView.findViewById(R.id.tv_show)
        private val tvVideoZz: TextView = rootView.findViewById(R.id.tv_video_zz)
        private val tvRingZz: TextView = rootView.findViewById(R.id.tv_ring_zz)
        val tvDownload: TextView = rootView.findViewById(R.id.tv_downlaod_video)
        val ivRefuse: ImageView = rootView.findViewById(R.id.iv_refuse)
        val ivAccept: ImageView = rootView.findViewById(R.id.iv_accept)
        val tvSet: TextView = rootView.findViewById(R.id.tv_set)
        val rlShow: RelativeLayout = rootView.findViewById(R.id.rl_show)
        val llShowRight: LinearLayout = rootView.findViewById(R.id.ll_show_right)
        val llSet: LinearLayout = rootView.findViewById(R.id.ll_set)
    }

    /**
     * Binds each video to a full-page row. Every bind also retargets currentHolder and
     * currentVideo, so a neighbouring row bound ahead of time moves them until the next settled
     * scroll sets them back.
     */
    inner class VideoAdapter(list: List<DataDTO>?) : ItemViewHolderAdapter<DataDTO?, VideoViewHolder?>(list) {
        /**
         * Exposes the enclosing activity to code that holds the adapter.
         */
        val activity get() = this@VideoListActivity

        override fun onCreateViewHolder(): VideoViewHolder {
            val view = getViewByRes(R.layout.zx_item_video_detail)
            return VideoViewHolder(view)
        }

        override fun onBindViewHolder(holder: VideoViewHolder?, item: DataDTO?, position: Int) {
            currentHolder = holder
            currentVideo = item
            // Each row fills the RecyclerView, so together with PagerSnapHelper one video occupies
            // one page.
            holder?.itemView!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            // Preview and set both go through checkStoragePermission, differing only in the type
            // they leave behind.
            ClickBinder.bindClick(holder!!.tvShow, object : ClickBinder.ClickListener {
                override fun onClick() {
                    type = "video"
                    checkStoragePermission()
                }
            })

            ClickBinder.bindClick(holder.tvDownload, DownloadClickListener(this))

            ClickBinder.bindClick(holder.ivRefuse, CallClickListener(this))

            ClickBinder.bindClick(holder.ivAccept, CallClickListener(this))

            ClickBinder.bindClick(holder.tvSet, object : ClickBinder.ClickListener {
                override fun onClick() {
                    type = "ring"
                    checkStoragePermission()
                }
            })

            // Runs with currentHolder already pointing at this holder, so the redraw hits the row
            // being bound.
            updateButtonState()

            // Flips the global VideoClick flag and redraws; for a video that is already set, ivBg
            // is disabled, so this click cannot happen.
            holder.ivBg.setOnClickListener {
                if (AgreementPrefs.getBoolean("VideoClick")) {
                    AgreementPrefs.put("VideoClick", false)
                } else {
                    AgreementPrefs.put("VideoClick", true)
                }
                updateButtonState()
            }

            holder.tvName.text = currentVideo?.nm
            // The poster is loaded into the player's own poster view before playback starts, so it
            // shows until the video does.
            holder.player.setUp(currentVideo?.url, currentVideo?.nm, 0)
            Glide.with(context).load(currentVideo?.pvurl).into(holder.player.posterImageView)
            Jzvd.setVideoImageDisplayType(1)

            // Start playback for the position the list was opened at
            if (startPosition == position) {
                val isConnected = NetworkUtils.isNetworkAvailable()
                if (isConnected) {
                    holder.player.startVideo()
                } else {
                    Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    /**
     * Looks each id up once and reuses it afterwards; the unchecked cast means that asking for the
     * wrong view type fails with ClassCastException at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        return viewCache.getOrPut(id) { findViewById<View>(id) } as T
    }


    /**
     * Releases every player so none keeps playing after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("video list onDestroy")
        subscription = null
        Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Both flags are set to true on every pause.
        AgreementPrefs.put("isFirst", true)
        AgreementPrefs.put("isFirst1", true)
        Jzvd.goOnPlayOnPause()
        // Marks that this activity paused the player, so onResume resumes it only after its own
        // pause; the first onResume after creation does not.
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            Jzvd.goOnPlayOnResume()
            isPaused = false
        }
    }

    /**
     * Static handoff between start and the new activity: start writes these before startActivity,
     * and initViews, the field initializers and the scroll listener read or change them later.
     */
    companion object {
        var videoList: MutableList<DataDTO>? = null
        var startPosition = 0
        var extraTag: String? = ""
        var pageNumber = 0

        /**
         * Example: start(ctx, list, 3, page = 2) opens on index 3, and the next prefetch raises
         * pageNumber to 3 before fetching. The list is copied with toMutableList, so later changes
         * to videoList do not touch the caller's list.
         */
        fun start(context: Context, list: List<DataDTO>?, position: Int = 0, tag: String? = "", page: Int = 0) {
            val intent = Intent(context, VideoListActivity::class.java)
            startPosition = position
            videoList = list?.toMutableList()
            extraTag = tag
            pageNumber = page
            context.startActivity(intent)
        }
    }
}
