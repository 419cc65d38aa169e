/*
 * Drives the call screen through a hand-built telecom `Call` handed to `CallShowService`. The
 * service starts `CallActivity`, whose intent is replayed to build the screen. The stub adapter
 * records every answer, reject and disconnect the screen sends. Call-state changes then move the
 * screen through ringing, active with a running timer, and finished. Other tests cover outgoing
 * calls, a dial intent, a screen destroyed at once, and the mute and SMS controls.
 */
package com.valdavan.callscreen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.ParcelableCall
import android.telecom.Phone
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import android.telephony.SmsManager
import app.cache.util.AgreementPrefs
import com.android.internal.telecom.IInCallAdapter
import com.dalvador.app.CallShowApplication
import com.yl.callshow.soundbyte.R
import host.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallScreenTest {
    /**
     * Cast to the app's own class so `initUmeng` can be called.
     */
    private val app = RuntimeEnvironment.getApplication() as CallShowApplication
    /**
     * Names of the adapter calls, in the order the screen made them.
     */
    private val actions = mutableListOf<String>()
    private val adapter = object : IInCallAdapter.Default() {
        override fun answerCall(callId: String, videoState: Int) { actions += "answer" }
        override fun rejectCall(callId: String, rejectWithMessage: Boolean, textMessage: String?) { actions += "reject" }
        override fun disconnectCall(callId: String) { actions += "disconnect" }
    }

    /**
     * With the default 0 this only runs tasks that are already due. Larger values also move the
     * clock forward.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Telecom hands the service a call in the given state; the call screen it starts opens. */
    private fun incoming(state: Int): Pair<Call, CallActivity> {
        TestHost.server
        val service = Robolectric.buildService(CallShowService::class.java).create().get()
        // The `Call` is built through reflection with id "1". Its adapter wraps the stub, so the
        // screen's buttons end up in `actions`.
        val call = ReflectionHelpers.callConstructor(
            Call::class.java, ClassParameter.from(Phone::class.java, null), ClassParameter.from(String::class.java, "1"),
            ClassParameter.from(InCallAdapter::class.java, InCallAdapter(adapter)),
            ClassParameter.from(String::class.java, app.packageName), ClassParameter.from(Int::class.java, 35)
        )
        // The same state is set on the call and in its details, so both reads agree.
        shadowOf(call).setState(state)
        shadowOf(call).setDetails(Call.Details.createFromParcelableCall(
            ParcelableCall.ParcelableCallBuilder().setId("1").setState(state).setHandle(Uri.parse("tel:13800138000"))
                .setChildCallIds(emptyList()).setConferenceableCallIds(emptyList()).createParcelableCall()
        ))
        // The call is added to the service's list before `onCallAdded`, as telecom would do.
        shadowOf(service).addCall(call)
        service.onCallAdded(call)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CallActivity::class.java.name, intent.component?.className)
        return call to Robolectric.buildActivity(CallActivity::class.java, intent).setup().get()
    }

    private fun CallActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aRingingCallShowsTheVideoAndFollowsTheCall() {
        app.initUmeng()
        // The stored video path is what the screen's `VideoView` plays.
        AgreementPrefs.putString("CallPhoneVideo", "/sdcard/callshow/video/a.mp4")
        val (call, activity) = incoming(Call.STATE_RINGING)
        // The number from the `tel:` handle is shown split 3-4-4.
        assertEquals("138-0013-8000", activity.text(R.id.tv_call_number))
        assertEquals("来电", activity.text(R.id.tv_call_number_label))
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        assertEquals("/sdcard/callshow/video/a.mp4", video.videoPath)
        // The location lookup finishes later, so the test polls until the label is filled.
        TestHost.waitFor { activity.text(R.id.tv_call_loc).isNotEmpty() }
        assertEquals("北京北京 中国移动", activity.text(R.id.tv_call_loc))

        activity.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        activity.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        // On a ringing call the pick-up button answers, and the hang-up button rejects rather than
        // disconnects.
        assertEquals(listOf("answer", "reject"), actions)

        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE)
        // 65 one-second idles bring the call timer to 01:05, and the active call hides the video.
        repeat(65) { idle(1000) }
        assertEquals("通话中：01:05", activity.text(R.id.tv_call_number_label))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_video).visibility)
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED)
        // Disconnecting closes the screen and clears the `PhoneCalling` flag.
        assertTrue(activity.isFinishing)
        assertFalse(AgreementPrefs.getBoolean("PhoneCalling"))
    }

    @Test
    fun anOutgoingCallRingsOnTheSpeakerAndHangsUp() {
        // A connecting call is shown as outgoing, with the speaker turned on. Hanging up then
        // disconnects instead of rejecting.
        val (_, activity) = incoming(Call.STATE_CONNECTING)
        assertEquals("呼叫中···", activity.text(R.id.tv_call_number_label))
        assertTrue(activity.getSystemService(AudioManager::class.java).isSpeakerphoneOn)
        activity.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        assertEquals(listOf("disconnect"), actions)
    }

    @Test
    fun aRestartedServiceAndAClosedActiveCallScreenLeaveNothingBehind() {
        TestHost.server
        // `onStartCommand` with a null intent, as after the system restarts a service.
        Robolectric.buildService(CallShowService::class.java).create().get().onStartCommand(null, 0, 1)
        CallActivity.start(app, "10086", CallShowService.CallDirection.CALL_ACTIVE)
        // Destroyed right after setup. The screen leaves the bus, and three seconds later its
        // label is still empty, so no timer keeps writing to it.
        val activity = Robolectric.buildActivity(CallActivity::class.java, shadowOf(app).nextStartedActivity).setup().destroy().get()
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(activity))
        idle(3000)
        assertEquals("", activity.text(R.id.tv_call_number_label))
    }

    @Test
    fun aTelNumberOpensTheDialScreenWhosePickUpDials() {
        val activity = Robolectric.buildActivity(
            CallActivity::class.java, Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"))
        ).setup().get()
        assertEquals("10086", activity.text(R.id.tv_call_number))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_call_1).visibility)
        activity.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:10086", dial.data.toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun muteSpeakerAndTextReply() {
        val (_, activity) = incoming(Call.STATE_RINGING)
        val player = MediaPlayer()
        // Called before `setDataSource` so the media player can prepare. The prepared player is
        // then handed to the video's listener, giving the mute button a player to act on.
        TestHost.mediaPlays()
        player.setDataSource("/sdcard/a.mp4")
        player.prepare()
        shadowOf(activity.findViewById<VideoView>(R.id.videoView)).onPreparedListener.onPrepared(player)
        activity.findViewById<View>(R.id.tv_voice).performClick()
        // The label flips between 取消静音 and 静音 with each tap.
        assertEquals("取消静音", activity.text(R.id.tv_voice))
        activity.findViewById<View>(R.id.tv_voice).performClick()
        assertEquals("静音", activity.text(R.id.tv_voice))

        activity.findViewById<View>(R.id.tv_sms).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.SEND_SMS in asked.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        // The permission answer is delivered by hand, after the real grant, so the reply dialog
        // opens.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_sms_content).setText("稍后回电")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        val sms = shadowOf(activity.getSystemService(SmsManager::class.java)).lastSentTextMessageParams
        // The reply goes to the caller's number from the call details.
        assertEquals("13800138000", sms.destinationAddress)
        assertEquals("稍后回电", sms.text)
    }
}
