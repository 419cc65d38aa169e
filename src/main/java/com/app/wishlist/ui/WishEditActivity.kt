/*
 * Lets the user create or edit one wish. The wish is handed over through the companion's static
 * currentWish, which start sets before it launches the activity. initAd picks the mode from the
 * wish's position, where 0 means new. It then fills the title, date, text, tags and completion
 * fields, and in edit mode it shows the completion and delete controls. initViews wires up the tag
 * list, the yes/no toggle, the date picker, delete and save, and most of these actions run inside
 * an ad call's callback. Saving checks that the text is not empty, writes the fields back into the
 * same wish and passes it to TagStore to be added or updated.
 */
package com.app.wishlist.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R

import java.text.SimpleDateFormat

import app.agreement.AndroidUtils
import app.cache.util.AgreementPrefs
import app.cache.util.ClickBinder
import app.cache.util.TimeUtil
import app.cache.util.ToastUtil

import app.feature.main.tag.DatePickerDialog
import app.feature.main.tag.ExitConfirmDialog
import app.feature.main.tag.TagAdapter
import app.feature.main.tag.TagEditDialog
import app.feature.main.tag.TagStore
import app.feature.main.tag.ContentItem
import app.feature.main.wish.WishDateUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

import ext.ui.util.CacheUtils

/**
 * 记录或编辑心愿
 */
class WishEditActivity : BaseActivity() {
    /**
     * Backs the tag list. initViews appends the "add" sentinel, and edit mode inserts the wish's
     * tags at index 0, so the sentinel stays last whichever runs first. For example, tags a and b
     * give [a, b, add]. saveWish drops the sentinel before storing.
     */
    var tags: MutableList<String> = mutableListOf()
    /**
     * Chooses between addTag and updateTag in saveWish, and decides whether the id counter is
     * written.
     */
    private var isEditMode = false
    private var wishId = 0

    var content: String? = ""
    private var dateText: String = ""
    private var tagAdapter: TagAdapter? = null
    private var isComplete = false

    //完成时间
    private var completeYear = 0
    /**
     * Together with completeYear and completeDay, holds the completion date being edited. These
     * are copied to level, count and rank only when isComplete is true at save.
     */
    private var completeMonth = 0
    private var completeDay = 0

    override fun initAd() {
        val flN = findViewById<FrameLayout>(R.id.fl_n)
        AndroidUtils.loadNative(this, flN)
        // A position of 0 marks a wish that has never been saved.
        if (currentWish?.position == 0) {
            //新建
            isEditMode = false
            val title = findViewById<TextView>(R.id.tv_title)
            title.text = "记录心愿"
            // The new id is 1 when the store is empty, otherwise one past the stored counter, so a
            // counter of 7 gives 8. The counter itself is written only in saveWish.
            wishId = if (TagStore.loadTags().size == 0) 1 else getWishId() + 1
            // Saved as the label. Only new wishes show the "写于" prefix, because edit mode displays
            // the stored label unchanged.
            dateText = SimpleDateFormat("yyyy-MM-dd HH:mm").format(TimeUtil.getCurrentTime())
            val tvDate = findViewById<TextView>(R.id.tv_date)
            tvDate.text = "写于$dateText"
        } else {
            //编辑
            isEditMode = true
            val title = findViewById<TextView>(R.id.tv_title)
            title.text = "编辑心愿"

            wishId = currentWish?.position ?: 0
            dateText = currentWish?.label.toString()
            val tvDate = findViewById<TextView>(R.id.tv_date)
            tvDate.text = dateText

            content = currentWish?.description
            val etContent = findViewById<EditText>(R.id.et_content)
            etContent.setText(content)

            if (!currentWish?.tags.isNullOrEmpty()) {
                // Inserting at index 0 keeps the "add" sentinel at the end of the list.
                currentWish?.tags?.let { tags.addAll(0, it) }
            }

            //完成信息
            isComplete = currentWish?.isSelected!!
            // A stored zero means no completion date was saved, so the field falls back to
            // defaultDate, read as year, month and day at indices 0 to 2.
            completeYear = if (currentWish?.level!! != 0) currentWish?.level!! else defaultDate!![0]
            completeMonth = if (currentWish?.count!! != 0) currentWish?.count!! else defaultDate!![1]
            completeDay = if (currentWish?.count!! != 0) currentWish?.rank!! else defaultDate!![2]

            val tvCompleteTime = findViewById<TextView>(R.id.tv_complete_time)
            // Month and day are not zero-padded.
            tvCompleteTime.text = "$completeYear-$completeMonth-$completeDay"

            val llWishComplete = findViewById<RelativeLayout>(R.id.ll_wish_complete)
            llWishComplete.visibility = View.VISIBLE
            updateCompleteView(isComplete)

            val tvDelete = findViewById<ImageView>(R.id.tv_delete)
            tvDelete.visibility = View.VISIBLE
        }
    }

    /**
     * Set when the activity object is constructed, so it is ready before initAd reads it.
     */
    var defaultDate: IntArray? = WishDateUtil.getDefaultDate()

    //更新完成状态
    private fun updateCompleteView(isComplete: Boolean) {
        // Gives the chosen option white text and the radio_sel background, clears the other
        // option's background, and shows the completion-time row only when the wish is complete.
        if (isComplete) {
            val tvYes = findViewById<TextView>(R.id.tv_yes)
            CacheUtils.setTextColor(tvYes, R.color.white)
            findViewById<TextView>(R.id.tv_yes).setBackgroundResource(R.drawable.radio_sel)
            val tvNo = findViewById<TextView>(R.id.tv_no)
            CacheUtils.setTextColor(tvNo, R.color.font6)
            findViewById<TextView>(R.id.tv_no).setBackgroundResource(0)
            val llCompleteTime = findViewById<LinearLayout>(R.id.ll_complete_time)
            llCompleteTime.visibility = View.VISIBLE
        } else {
            val tvYes = findViewById<TextView>(R.id.tv_yes)
            CacheUtils.setTextColor(tvYes, R.color.font6)
            findViewById<TextView>(R.id.tv_yes).setBackgroundResource(0)
            val tvNo = findViewById<TextView>(R.id.tv_no)
            CacheUtils.setTextColor(tvNo, R.color.white)
            findViewById<TextView>(R.id.tv_no).setBackgroundResource(R.drawable.radio_sel)
            val llCompleteTime = findViewById<LinearLayout>(R.id.ll_complete_time)
            llCompleteTime.visibility = View.GONE
        }
    }

    //保存
    private fun saveWish() {
        // The counter is written when a new wish is saved, so it becomes that wish's id; an edit
        // keeps it, since newer wishes may have higher ids.
        if (!isEditMode) setWishId(wishId)
        // remove drops only the first "add" entry, which is the sentinel appended in initViews.
        tags.remove("add")
        // Writes straight into the object passed to start, so the caller's instance is changed
        // too.
        currentWish?.apply {
            position = wishId
            label = dateText
            val etContent = findViewById<EditText>(R.id.et_content)
            description = etContent.text.toString()
            this.tags = this@WishEditActivity.tags
            isSelected = isComplete
            // Zeros mean not complete, and they make initAd fall back to defaultDate the next time
            // this wish is edited.
            if (isComplete) {
                level = completeYear
                count = completeMonth
                rank = completeDay
            }else{
                level = 0
                count = 0
                rank = 0
            }
        }

        // Nothing is stored when currentWish is null, but the screen still finishes.
        currentWish?.let {
            if (isEditMode) {
                TagStore.updateTag(it)
            } else TagStore.addTag(it)
        }
        finish()
    }

    //检测数据
    private fun checkAndSave() {
        val etContent = findViewById<EditText>(R.id.et_content)
        // isEmpty rejects only zero-length text, so content made only of spaces passes and is
        // saved.
        if (TextUtils.isEmpty(etContent.text.toString())) {
            Toast.makeText(this, "愿望内容不能为空~", Toast.LENGTH_SHORT).show()
        } else saveWish()
    }

    private fun getWishId(): Int {
        // Uses the same key that setWishId writes; initAd reads it only when the store already has
        // items.
        return AgreementPrefs.getInt("wish_id")
    }

    private fun setWishId(id: Int) {
        AgreementPrefs.put("wish_id", id)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Both flags are set to true every time this screen is built.
        AgreementPrefs.put("isFirst", true)
        AgreementPrefs.put("isFirst5", true)
        val rlBanner = findViewById<RelativeLayout>(R.id.rl_write_top)
        AndroidUtils.loadNative(this, rlBanner)
        val rvTag = findViewById<RecyclerView>(R.id.rv_tag)
        rvTag.layoutManager = FlexboxLayoutManager(this)
        tagAdapter = TagAdapter(this, 1)
        rvTag.adapter = tagAdapter
        // The sentinel entry; tapping it is what opens the new-tag dialog in TagItemClickListener.
        tags.add("add")

        tagAdapter?.setNewInstance(tags)
        tagAdapter?.setOnItemChildClickListener(TagItemClickListener())

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }

        val tvYes = findViewById<TextView>(R.id.tv_yes)
        tvYes.setOnClickListener {
            isComplete = true
            updateCompleteView(isComplete)
        }
        val tvNo = findViewById<TextView>(R.id.tv_no)
        tvNo.setOnClickListener {
            isComplete = false
            updateCompleteView(isComplete)
        }

        val tvCompleteTime = findViewById<TextView>(R.id.tv_complete_time)
        ClickBinder.bindClick(tvCompleteTime, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@WishEditActivity) {
                    // The picker opens on the current completion values, which initAd set from the
                    // wish or from defaultDate.
                    val dialog = DatePickerDialog(this@WishEditActivity, completeYear, completeMonth, completeDay)
                    dialog.setOnDateSelectedListener(object : DatePickerDialog.OnDateSelectedListener {
                        override fun onDateSelected(year: Int, month: Int, day: Int) {
                            completeYear = year
                            completeMonth = month
                            completeDay = day
                            val tvCompleteTime = findViewById<TextView>(R.id.tv_complete_time)
                            tvCompleteTime.text = "$completeYear-$completeMonth-$completeDay"
                        }
                    })
                    dialog.show()
                }
            }
        })

        //删除
        val tvDelete = findViewById<ImageView>(R.id.tv_delete)
        ClickBinder.bindClick(tvDelete, object : ClickBinder.ClickListener {
            override fun onClick() {
                AndroidUtils.loadInterstitial(this@WishEditActivity) {
                    val dialog = ExitConfirmDialog(this@WishEditActivity)
                    dialog.listener = object : ExitConfirmDialog.ExitListener {
                        override fun onExit() {
                            // Removes the wish passed to start. If currentWish is null, nothing is
                            // removed, but the toast and finish still run.
                            currentWish?.let { it1 -> TagStore.removeTag(it1) }
                            ToastUtil.show("删除成功")
                            finish()
                        }
                    }
                    dialog.show()
                }
            }
        })
        val tvSave = findViewById<TextView>(R.id.tv_save)
        ClickBinder.bindClick(tvSave, object : ClickBinder.ClickListener {
            override fun onClick() {
                // Validation and saving happen only once the full-screen ad call invokes this
                // callback.
                AndroidUtils.loadFullScreen(this@WishEditActivity) {
                    checkAndSave()
                }
            }
        })
    }

    companion object {
        /**
         * Static, so it outlives the activity and is shared by every instance. start must set it
         * before the activity is created, because initAd reads it.
         */
        private var currentWish: ContentItem? = null

        /**
         * Stores the wish to edit, or a wish with position 0 to create, and then opens this
         * screen.
         */
        fun start(activity: Activity, wishBean: ContentItem) {
            currentWish = wishBean
            activity.startActivity(Intent(activity, WishEditActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_write_wish2
    }

    private inner class TagItemClickListener : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
                R.id.iv_delete -> {
                    AndroidUtils.loadInterstitial(this@WishEditActivity) {
                        // Removes through the adapter at the clicked index.
                        tagAdapter?.remove(position)
                    }
                }
                R.id.cl_root -> AndroidUtils.loadInterstitial(this@WishEditActivity) {
                    // Only the sentinel opens the dialog; taps on real tags do nothing here.
                    if (tags[position] == "add") {
                        val dialog = TagEditDialog(this@WishEditActivity)
                        dialog.setListener(object : TagEditDialog.TagConfirmListener {
                            override fun onConfirm(content: String) {
                                // New tags go to the front so the sentinel stays last, and
                                // notifyDataSetChanged redraws the whole list.
                                tags.add(0, content)
                                tagAdapter?.notifyDataSetChanged()
                            }
                        })
                        dialog.show()
                    }
                }
            }
        }
    }
}
