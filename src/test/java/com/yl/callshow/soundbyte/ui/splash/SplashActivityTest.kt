/*
 * Robolectric tests of SplashActivity's consent flow. Launching it stores agreement links in
 * AgreementPrefs and shows a dialog. Agreeing stores consent, the application registers itself for
 * its own activity lifecycle callbacks, and MainTabActivity starts about three seconds later.
 * Refusing finishes the splash, and once consent is stored a later launch shows no dialog. Setting
 * the channel metadata to "baidu" makes the links fixed ones rather than stub-server ones.
 */
package com.yl.callshow.soundbyte.ui.splash

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import app.agreement.AgreementStore
import app.cache.util.AgreementPrefs
import com.app.main.MainTabActivity
import com.yl.callshow.soundbyte.R
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    /**
     * Reads the Application's private callback list by reflection; true only when the application
     * is one of its own listeners.
     */
    private fun tracked(app: Application) = ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks").contains(app)

    @Test
    fun agreeingStoresItStartsAnalyticsAndOpensTheMainScreen() {
        // Touching the lazy server starts it and sets the host property before the launch, so the
        // links are built from its baseUrl.
        TestHost.server
        val splash = launch()
        // The links arrive off the main thread, so the test waits on the detailed-list link and
        // then expects the other three already stored.
        TestHost.waitFor { AgreementPrefs.getString("detailed_list_agreement").isNotEmpty() }
        assertEquals(TestHost.server.baseUrl + "web/privacy.html", AgreementPrefs.getString("privacy_agreement"))
        assertEquals(TestHost.server.baseUrl + "web/user.html", AgreementPrefs.getString("user_agreement"))
        assertEquals(TestHost.server.baseUrl + "web/sdk-list.html", AgreementPrefs.getString("sdk_list_agreement"))

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        assertTrue(AgreementStore.isAgreed())
        assertTrue(tracked(app))
        // The main screen must start between 2.9 and 3.1 s after agreeing: nothing has started at
        // 2900 ms, and it has by 3100 ms.
        pass(2900)
        assertNull(shadowOf(splash).nextStartedActivity)
        pass(200)
        assertEquals(MainTabActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusingClosesAndALaterLaunchSkipsTheDialog() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.disagree).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed())

        // Consent is set directly, and the shown-dialog count is taken first so the second launch
        // can be checked to add none.
        AgreementStore.setAgreed(true)
        val dialogs = ShadowDialog.getShownDialogs().size
        val later = launch()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // 3100 ms covers the same delay as in the agreeing case.
        pass(3100)
        assertEquals(MainTabActivity::class.java.name, shadowOf(later).nextStartedActivity.component?.className)
    }

    @Test
    fun aBaiduChannelUsesTheFixedLinks() {
        // The channel is put in the package's metadata before launch, so the activity reads
        // "baidu" when it picks its links.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("UMENG_CHANNEL", "baidu")
        launch()
        assertTrue(AgreementPrefs.getString("privacy_agreement").startsWith("https://h5.protocols.example/"))
        assertTrue(AgreementPrefs.getString("detailed_list_agreement").endsWith("30e43258fc7541edb9b37721a28d9364.html"))
    }
}
