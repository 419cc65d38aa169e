/*
 * Checks the main tab screen under Robolectric. The four tab fragments live in R.id.content. A
 * click shows the fragment for that tab and hides the others, which stay added. The tab colour and
 * icon follow the selection. Leaving takes two back presses, with a toast after the first.
 */
package com.app.main

import android.widget.ImageView
import android.widget.TextView
import app.feature.main.pet.PetFragment
import app.feature.main.tag.CalendarFragment
import app.ui.core.home.CallVideoFragment
import com.telderix.ringstyle.MultiCallFragment
import com.yl.callshow.soundbyte.R
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabActivityTest {
    @Test
    fun tabsSwitchTheirKeptFragmentsAndBackTwiceLeaves() {
        // Read only for its side effect, so the test host's server is set up before the activity
        // loads its first tab.
        TestHost.server
        val main = Robolectric.buildActivity(MainTabActivity::class.java).setup().get()
        val fragments = main.supportFragmentManager
        // Tab fragments are the ones in the content container, and hidden fragments stay in this
        // list.
        fun tabs() = fragments.fragments.filter { it.id == R.id.content }
        fun visible() = tabs().filter { !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(CallVideoFragment::class.java), visible())
        assertEquals(main.getColor(R.color.tab_selected), main.findViewById<TextView>(R.id.tv_one).currentTextColor)

        for ((tab, page) in listOf(R.id.ll_two to CalendarFragment::class.java, R.id.ll_three to PetFragment::class.java,
                R.id.ll_four to MultiCallFragment::class.java)) {
            main.findViewById<android.view.View>(tab).performClick()
            fragments.executePendingTransactions()
            // Exactly one fragment is visible after each switch, and it belongs to the clicked
            // tab.
            assertEquals(listOf(page), visible())
        }
        assertEquals(main.getColor(R.color.tab_unselected), main.findViewById<TextView>(R.id.tv_one).currentTextColor)
        assertEquals(R.mipmap.tab_call_on, shadowOf(main.findViewById<ImageView>(R.id.iv_four).drawable).createdFromResId)

        val wish = tabs().single { it is CalendarFragment }
        // Two clicks on the tab that is already selected must not recreate its fragment or add
        // another, so the instance is the same and the count stays four.
        main.findViewById<android.view.View>(R.id.ll_two).performClick()
        main.findViewById<android.view.View>(R.id.ll_two).performClick()
        fragments.executePendingTransactions()
        assertSame(wish, tabs().single { it is CalendarFragment })
        assertEquals(4, tabs().size)

        // The first back press only warns with a toast. The second press, right after it, finishes
        // the activity.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
