/*
 * Hosts four tab fragments in one container and swaps between them with fragment transactions,
 * updating each tab's text colour, icon and selected flag to match. The home fragment is created
 * in initViews and added by initDefaultTab; the other three are built the first time their tab is
 * tapped and afterwards only hidden or shown, so each keeps its instance. Every tab switch hides
 * all existing fragments, resets all four tab views, then adds or shows the chosen fragment and
 * marks its tab. A second back press inside a two-second window finishes the activity.
 */
package com.app.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.zennetor.jwryhcyq.base.BaseActivity
import com.telderix.ringstyle.MultiCallFragment
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.yl.callshow.soundbyte.R
import app.feature.main.tag.CalendarFragment
import app.ui.core.home.CallVideoFragment
import app.feature.main.pet.PetFragment

class MainTabActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the prompt; starting at 0 means the first press
     * always takes the prompt branch.
     */
    private var lastBackPressTime: Long = 0
    private val handler = Handler()
    /**
     * Each fragment field stays null until its tab is first chosen, and that null check decides
     * between adding and showing it.
     */
    private var homeFragment: CallVideoFragment? = null
    private var wishFragment: CalendarFragment? = null
    private var fakeCallFragment: MultiCallFragment? = null
    private var petFragment: PetFragment? = null


    /**
     * Hides only the fragments already created; null ones were never added, so skipping them
     * leaves nothing out.
     */
    private fun hideAllFragmentsIn(transaction: FragmentTransaction) {
        homeFragment?.let { transaction.hide(it) }
        wishFragment?.let { transaction.hide(it) }
        petFragment?.let { transaction.hide(it) }
        fakeCallFragment?.let { transaction.hide(it) }
    }

    /**
     * Needs homeFragment to be set beforehand, which initViews does just before calling this, or
     * the non-null assertion throws.
     */
    private fun initDefaultTab() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, homeFragment!!)
        transaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_selected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_home_on)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * Puts all four tabs in their unselected look, so the tapped tab can be marked alone
     * afterwards.
     */
    private fun clearTabSelection() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_unselected))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_unselected))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_unselected))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.tab_unselected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_home_off)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_wish_off)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_pet_off)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_call_off)
    }

    override fun getLayoutId(): Int {

        // This layout must provide the content container and the ll, tv and iv views for all four
        // tabs used below.
        return R.layout.activity_main_tab
    }

    // A second back press within two seconds closes the activity
    override fun onBackPressed() {
        // Example: presses at 10000 ms and then 11500 ms differ by 1500, which is not over 2000,
        // so the second press finishes; a gap of exactly 2000 also finishes.
        val curTime = System.currentTimeMillis()
        if (curTime - lastBackPressTime > 2000) {
            // Only the first press of a window records its time, so the window is measured from
            // the prompt, not from later presses.
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = curTime
        } else {
            finish()
        }
    }

    /**
     * The body is empty and skips super, so nothing is written to the bundle by this activity or
     * its superclass here.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null drops every pending callback and message on this handler, so none run after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)

    }


    override fun initViews(savedInstanceState: Bundle?) {
        System.currentTimeMillis()
        // Creating the home fragment here lets initDefaultTab add it as the first visible tab.
        if (homeFragment == null) {
            homeFragment = CallVideoFragment()
        }
        initDefaultTab()
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            // Tapping the tab that is already selected returns early, so its fragment is not added
            // a second time and its view state is left as it is.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            // Hiding comes before adding or showing in the same transaction, so after the commit
            // only the chosen fragment is visible.
            hideAllFragmentsIn(transaction)
            clearTabSelection()
            MobclickAgent.onEvent(this@MainTabActivity, "home");
            ImmersionBar.with(this@MainTabActivity).statusBarDarkFont(true).init()
            // The first visit adds a new fragment and later visits only show the existing one, so
            // the fragment keeps its instance across tab switches.
            if (homeFragment == null) {
                homeFragment = CallVideoFragment()
                transaction.add(R.id.content, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_selected))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_home_on)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragmentsIn(transaction)
            clearTabSelection()
            // Each tab reports its own analytics event name on a switch, and no event is sent when
            // the tab is already selected.
            MobclickAgent.onEvent(this@MainTabActivity, "ring");
            ImmersionBar.with(this@MainTabActivity).statusBarDarkFont(true).init()
            // The same add-or-show rule as the home tab applies to this tab and to the two tabs
            // below.
            if (wishFragment == null) {
                wishFragment = CalendarFragment()
                transaction.add(R.id.content, wishFragment!!)
            } else {
                transaction.show(wishFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_selected))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_wish_on)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragmentsIn(transaction)
            clearTabSelection()
            MobclickAgent.onEvent(this@MainTabActivity, "mnicall");
            ImmersionBar.with(this@MainTabActivity).statusBarDarkFont(true).init()
            if (petFragment == null) {
                petFragment = PetFragment()

                transaction.add(R.id.content, petFragment!!)
            } else {
                transaction.show(petFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_selected))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_pet_on)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragmentsIn(transaction)
            clearTabSelection()
            MobclickAgent.onEvent(this@MainTabActivity, "diary");
            ImmersionBar.with(this@MainTabActivity).statusBarDarkFont(true).init()
            if (fakeCallFragment == null) {
                fakeCallFragment = MultiCallFragment()
                transaction.add(R.id.content, fakeCallFragment!!)
            } else {
                transaction.show(fakeCallFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.tab_selected))
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_call_on)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            transaction.commit()
        }
    }

    /**
     * The body is empty, so this screen does no ad setup.
     */
    override fun initAd() {
    }


    /**
     * Every key-up goes straight to the superclass, so key handling is unchanged here.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
}
