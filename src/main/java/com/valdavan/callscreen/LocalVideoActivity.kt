/*
 * Lists device videos that are 15 to 30 seconds long and have a thumbnail, in a two-column grid,
 * so the user can pick one as a call video. Tapping an item records its content URI and runs the
 * permission checks. If all four permissions are granted, a confirmation dialog saves the URI
 * under "CallPhoneVideo", posts "setCallPhone", returns RESULT_OK and finishes. Otherwise a dialog
 * sends the user to PermissionSettingsActivity. initViews only sets up the grid, and the videos
 * are loaded and the adapter attached later from initAd.
 */
package com.valdavan.callscreen

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivalio.model.EventMessage
import com.mivalio.model.MediaItem
import com.zennetor.jwryhcyq.base.BaseActivity
import com.zennetor.jwryhcyq.permission.PermissionSettingsActivity
import com.yl.callshow.soundbyte.R

import app.adapter.VideoAdapter
import app.cache.util.AgreementPrefs
import app.cache.util.PermissionUtils
import app.cache.util.StatusBarUtils
import app.cache.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.ui.dialog.PhoneCallSettingDialog
import app.ui.dialog.StatusDialog

import org.greenrobot.eventbus.EventBus

class LocalVideoActivity : BaseActivity() {
    /**
     * Stays null until an item is tapped. The confirm action in showCallShowDialog reads it.
     */
    private var selectedVideoUri: String? = null
    /**
     * loadLocalVideos appends to this list and the click listener indexes it by adapter position,
     * so both must keep the same order.
     */
    private val videoList = mutableListOf<MediaItem>()
    private var adapter: VideoAdapter? = null
    /**
     * onActivityResult checks this code before it reacts to a result.
     */
    private val REQUEST_CODE = 102


    /**
     * These are the only two columns loadLocalVideos reads.
     */
    private val projection = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DURATION
    )

    // Only consider videos with duration of 15 to 30 seconds
    private val selection = "${MediaStore.Video.Media.DURATION} between ? and ?"
    /**
     * MediaStore stores DURATION in milliseconds, so the bounds become "15000" and "30000". SQL
     * BETWEEN includes both ends, so a video of exactly 30000 ms is kept.
     */
    private val selectionArgs = arrayOf(
        java.util.concurrent.TimeUnit.MILLISECONDS.convert(15, java.util.concurrent.TimeUnit.SECONDS).toString(),
        java.util.concurrent.TimeUnit.MILLISECONDS.convert(30, java.util.concurrent.TimeUnit.SECONDS).toString()
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_local_video
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(
            this,
            findViewById<RelativeLayout>(R.id.rl_local_history_top)
        )
        StatusBarUtils.setLightStatusBar(this, true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })



        // The adapter is not set here. loadLocalVideos attaches it once at least one video is
        // found.
        var rvVideo = findViewById<RecyclerView>(R.id.rcv_local_video)
        val layoutManager =
            GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        rvVideo.layoutManager = layoutManager



    }

    override fun initAd() {
        loadLocalVideos()
    }

    private fun loadLocalVideos() {
        // If the query returns null, the whole block is skipped and neither view changes
        // visibility. use closes the cursor when the block ends.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            while (cursor.moveToNext()) {
                var id = cursor.getLong(idColumn)
                // Videos without a mini thumbnail are skipped, so they never reach the list or the
                // count used below.
                var bi = MediaStore.Video.Thumbnails.getThumbnail(contentResolver,id,MediaStore.Video.Thumbnails.MINI_KIND,null);
                if (bi == null){
                    continue
                }
                val item  = MediaItem()
                id = cursor.getLong(idColumn)
                item.id = id
                item.duration = cursor.getInt(durationColumn)
                item.contentUri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                LogUtils.i("local video " + item)
                videoList.add(item)
            }

            // An empty result hides the grid and shows the placeholder layout.
            if (videoList.size <= 0){
                findViewById<ViewGroup>(R.id.rcv_local_video).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
            }else{
                findViewById<ViewGroup>(R.id.rcv_local_video).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.GONE
                // The first load creates and wires the adapter. Later loads only tell the existing
                // adapter to refresh.
                if (adapter == null){
                    adapter = VideoAdapter()
                    var rvVideo = findViewById<RecyclerView>(R.id.rcv_local_video)
                    rvVideo.adapter = adapter
                    adapter?.setNewInstance(videoList)
                    adapter!!.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            // The position indexes videoList directly, which relies on the adapter
                            // showing this same list.
                            selectedVideoUri = videoList[position].contentUri.toString()
                            checkPermissions()

                        }
                    })
                }else{
                    adapter!!.notifyDataSetChanged()
                }
                // This toast is shown every time the list is non-empty.
                Toast.makeText(this,"已为您过滤掉比较大的本地视频！",Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun showCallShowDialog() {
        var dialog = StatusDialog(this)
        dialog.setListener(object : StatusDialog.ActionListener{
            override fun onAction() {
                // The confirm action saves the selected URI, posts the event, sets RESULT_OK for
                // the caller and then finishes this screen.
                AgreementPrefs.put("CallPhoneVideo",selectedVideoUri)
                EventBus.getDefault().post(EventMessage.getInstance("setCallPhone"))
                setResult(Activity.RESULT_OK)
                finish()
            }

        })
        dialog.show()
    }

    private fun showDefaultGuideDialog() {
        // The listener is empty, so confirming this dialog only dismisses it without further
        // action.
        var dialog = StatusDialog(this,1)
        dialog.setListener(object : StatusDialog.ActionListener{
            override fun onAction() {
            }

        })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("set default callback $resultCode")
        // Results with any other request code are ignored. RESULT_OK leads to the confirm dialog,
        // and any other result shows the guide dialog.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                showCallShowDialog()
            } else {
                showDefaultGuideDialog()
            }
        }
    }



    private fun checkPermissions() {
        // && short-circuits, so the checks stop at the first one that fails. All four must pass
        // before the confirm dialog appears.
        if (PermissionUtils.canReplaceIncomingCall(this)
            && PermissionUtils.canDisplayIncomingCallVideo(this)
            && PermissionUtils.canWriteSettings(this)
            && PermissionUtils.canKeepCallRunning(
                this
            )
        ) {
            showCallShowDialog()
        } else {
            var dialog = PhoneCallSettingDialog(this)
            dialog.setListener(object : PhoneCallSettingDialog.Listener{
                override fun onConfirm() {
                    // This starts the settings screen without waiting for a result, so the user
                    // has to tap a video again afterwards to re-run the checks.
                    startActivity(
                        Intent(
                                this@LocalVideoActivity,
                            PermissionSettingsActivity::class.java
                        )
                    )
                }
            })
            dialog.show()
        }
    }

}
