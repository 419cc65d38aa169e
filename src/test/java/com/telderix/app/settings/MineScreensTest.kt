/*
 * Checks the mine page and the small screens it leads to. Each entry is clicked, and the started
 * intent is read from the activity's shadow. Plain screens are checked by class. Agreement pages
 * open WebTypeActivity with a preference key in the url extra and type 1, and the record link
 * opens WebActivity. The local-video entry shows a dialog, requests permissions and gets a granted
 * result before LocalVideoActivity opens. The web test shows that WebActivity loads its url extra
 * as given, while WebTypeActivity looks the key up in AgreementPrefs and loads the address stored
 * there.
 */
package com.telderix.app.settings

import android.Manifest
import android.content.ClipboardManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.cache.util.AgreementPrefs
import com.telderix.ringstyle.web.WebActivity
import com.telderix.ringstyle.web.WebTypeActivity
import com.valdavan.callscreen.LocalVideoActivity
import com.yl.callshow.soundbyte.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun eachEntryOfTheMinePageOpensItsScreen() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // Clicks the entry and returns the next started intent, taking it off the shadow's queue
        // so each check sees only its own intent.
        fun open(id: Int) = mine.findViewById<View>(id).performClick().let { shadowOf(mine).nextStartedActivity }
        for ((id, screen) in listOf(
            R.id.rl_call_show to CallHistoryActivity::class, R.id.rl_setting to SettingsActivity::class,
            R.id.rl_gywm to AboutActivity::class, R.id.rl_lxkf_mine to ContactActivity::class,
            R.id.rl_yjfk_mine to FeedbackActivity::class
        )) {
            assertEquals(screen.java.name, open(id).component?.className)
        }
        // Agreement entries pass a preference key in the url extra, not an address.
        for ((id, key) in listOf(
            R.id.rl_xy to "user_agreement", R.id.rl_ys to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement"
        )) {
            val page = open(id)
            assertEquals(WebTypeActivity::class.java.name, page.component?.className)
            assertEquals(key, page.getStringExtra("url"))
            assertEquals(1, page.getIntExtra("type", 0))
        }
        // The record entry passes a full address straight to WebActivity.
        val icp = open(R.id.tv_beian)
        assertEquals(WebActivity::class.java.name, icp.component?.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", icp.getStringExtra("url"))

        open(R.id.rl_set_local)
        // Confirming the explanation dialog triggers the runtime permission request, which the
        // shadow records.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val asked = shadowOf(mine).lastRequestedPermission
        // Grants exactly the requested permissions and then delivers the result by hand. IntArray
        // is filled with zeros, and 0 equals PERMISSION_GRANTED, so every entry reads as granted.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        mine.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertEquals(LocalVideoActivity::class.java.name, shadowOf(mine).nextStartedActivity.component?.className)
        // Storage read access is among the permissions requested.
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in asked.requestedPermissions)
    }

    @Test
    fun aboutShowsTheVersionAndContactCopies() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The version is shown with a V prefix.
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text.toString())

        val contact = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        // The copy button puts its text on the system clipboard as the first item of the primary
        // clip and confirms with a toast.
        contact.findViewById<View>(R.id.qqfz).performClick()
        assertEquals("123456789", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webPagesLoadTheirAddress() {
        val intent = android.content.Intent(app, WebActivity::class.java).putExtra("url", "https://example.org/a").putExtra("title", "标题")
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // The WebView shadow records the last loaded address, which must be the url extra
        // unchanged.
        assertEquals("https://example.org/a", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("标题", web.findViewById<TextView>(R.id.tv_title).text.toString())

        // The preference maps the privacy key to a local address, and WebTypeActivity must load
        // that address, not the key itself.
        AgreementPrefs.put("privacy_agreement", "http://127.0.0.1/web/privacy.html")
        val typed = android.content.Intent(app, WebTypeActivity::class.java).putExtra("url", "privacy_agreement").putExtra("type", 1)
        val page = Robolectric.buildActivity(WebTypeActivity::class.java, typed).setup().get()
        assertEquals("http://127.0.0.1/web/privacy.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
