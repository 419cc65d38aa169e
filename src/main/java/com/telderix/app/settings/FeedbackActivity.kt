/*
 * Lets the user type feedback and send it through the view model: initViews wires the back button
 * and the submit click, and prepareData observes the view model's feedback result, showing a
 * success toast and closing the screen when a value arrives.
 */
package com.telderix.app.settings

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.cache.util.ClickBinder
import app.cache.util.StatusBarUtils
import app.cache.util.ToastUtil
import com.app.model.FeedbackRequest
import com.ui.viewmodel.FeedbackViewModel
import com.yl.callshow.soundbyte.R
import com.zennetor.jwryhcyq.base.BaseViewModelActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Sends what the user writes to the feedback server. */
class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {
    override fun getLayoutId() = R.layout.activity_feedback

    override fun createViewModel(): FeedbackViewModel = getViewModel()

    override fun prepareData() {
        mViewModel.feedback.observe(this) {
            ToastUtil.show("提交成功")
            finish()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.fitStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_submit), object : ClickBinder.ClickListener {
            override fun onClick() {
                val content = findViewById<EditText>(R.id.et_feedback).text.toString()
                // TextUtils.isEmpty is true only for zero length, so text made only of spaces is
                // still sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show("反馈内容不能为空~")
                    return
                }
                // The source tag is a fixed string, and the content goes as typed, untrimmed.
                mViewModel.getFeedback(FeedbackRequest(content, "ylldx"))
            }
        })
    }

    override fun initAd() {
    }
}
