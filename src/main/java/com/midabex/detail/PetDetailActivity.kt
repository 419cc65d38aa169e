/*
 * Shows a detail screen for one pet whose name arrives as the "petName" intent extra. initViews
 * sets up the header and stores petName. loadDetail, started from initAd, reads petName and
 * queries the pet with a key from AgreementPrefs, then fills the views through bindPet. The
 * running query is kept in detailJob so onDestroy can cancel it.
 */
package com.midabex.detail

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.api.ApiHolder
import app.cache.util.AgreementPrefs
import app.cache.util.DensityUtil
import app.cache.util.StatusBarUtils
import com.mivalio.model.ResultPet
import com.zennetor.jwryhcyq.base.BaseActivity
import com.yl.callshow.soundbyte.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PetDetailActivity : BaseActivity() {

    private var petName: String = ""
    private var detailJob: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_pet_detail

    override fun initAd() {
        loadDetail()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Sets the "ispet_na" flag each time this screen's views are set up.
        AgreementPrefs.put("ispet_na", true)
        //状态栏
        val mStatusBar = findViewById<LinearLayout>(R.id.rl_top)
        StatusBarUtils.fitStatusBar(this, mStatusBar)

        StatusBarUtils.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "宠物详情"

        intent?.let {
            petName = it.getStringExtra("petName").toString()
        }
        findViewById<TextView>(R.id.tv_pet_name).text = "宠物名称：$petName"
        val fyLayout = findViewById<FrameLayout>(R.id.fy_pet_na)
        StatusBarUtils.fitStatusBar(this, fyLayout)
    }

    private fun loadDetail() {
        // Runs on the main dispatcher, so bindPet can touch views directly once the query returns.
        detailJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val ak = AgreementPrefs.getString("jisu_ak")
                val response = ApiHolder(7).getApi().queryPet(ak, petName)
                val pet = response.result
                // Views are filled only when the status is 0 and a result is present. Other
                // statuses, a null result or any thrown exception leave the layout as it was.
                if (response.status == 0 && pet != null) {
                    bindPet(pet)
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun bindPet(pet: ResultPet) {
        findViewById<TextView>(R.id.tv_nation_life).text =
            "原产地：${pet.nation}    寿命：${pet.life}"
        findViewById<TextView>(R.id.tv_price).text = "价格：${pet.price}"
        findViewById<PetImageView>(R.id.iv_pet_img).apply {
            setDefaultImageResource(R.mipmap.ic_pet_default)
            setErrorImageResource(R.mipmap.ic_pet_default)
            // Rounds all four corners with radius 15 and margin 0.
            setTransformation(
                RoundedCornersTransformation(
                    15,
                    0,
                    RoundedCornersTransformation.CornerType.ALL
                )
            )
            // The 80 dp size is converted to pixels by DensityUtil before it is passed to
            // loadImage.
            loadImage(pet.pic, DensityUtil.dp(80.0f))
        }
        try {
            // If any conversion throws, the ratings after it stay unset. The rest of bindPet still
            // runs.
            findViewById<RatingBar>(R.id.rating_sticky).rating = pet.sticky.toFloat()
            findViewById<RatingBar>(R.id.rating_beauty).rating = pet.beauty.toFloat()
            findViewById<RatingBar>(R.id.rating_shout).rating = pet.shout.toFloat()
            findViewById<RatingBar>(R.id.rating_odour).rating = pet.odour.toFloat()
            findViewById<RatingBar>(R.id.rating_friendly).rating = pet.friendly.toFloat()
            findViewById<RatingBar>(R.id.rating_saliva).rating = pet.saliva.toFloat()
            findViewById<RatingBar>(R.id.rating_lint).rating = pet.lint.toFloat()
            findViewById<RatingBar>(R.id.rating_active).rating = pet.active.toFloat()
        } catch (_: Exception) {
        }
        findViewById<TextView>(R.id.tv_message).text = pet.message
        findViewById<TextView>(R.id.tv_feed).text = pet.feed
        // A null or empty relative value hides the whole row instead of showing a blank label.
        if (pet.relative.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.ly_relative).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_relative).text = pet.relative
        }
        findViewById<TextView>(R.id.tv_pick).text = pet.pick
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops a pending query, so bindPet is not called after the activity is
        // destroyed.
        detailJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Sets "isFirst" to true on every pause, not just the first one.
        AgreementPrefs.put("isFirst", true)
    }
}
