/*
 * Acts as the Telecom in-call service that hands each new call to the app's own call screen.
 * onCallAdded sets the "PhoneCalling" flag, registers the shared callback, gives the call to
 * CallManager and opens CallActivity for a ringing or connecting call. The callback then reports
 * state changes: an active call posts a "pickUp" event, and a disconnected one clears the flag,
 * closes CallActivity and posts "hangUp". onStartCommand lets other components answer or hang up
 * through a "callType" extra, and onCallRemoved unregisters the callback and clears CallManager's
 * call.
 */
package com.valdavan.callscreen

import android.content.Intent
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import com.mivalio.model.EventMessage

import org.greenrobot.eventbus.EventBus

import app.callshow.util.CallManager
import app.cache.util.AgreementPrefs
import app.cache.util.ActivityTracker

class CallShowService : InCallService() {

    /**
     * A single instance is kept in a property so that onCallRemoved unregisters the same object
     * that onCallAdded registered.
     */
    val callback: Call.Callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            Log.e("call show", "call status other $state")
            when(state){
                Call.STATE_ACTIVE -> {
                    EventBus.getDefault().post(EventMessage.getInstance("pickUp"))
                }
                Call.STATE_DISCONNECTED -> {
                    Log.e("call show", "miss call 000")
                    // Clears the flag that onCallAdded set to true.
                    AgreementPrefs.put("PhoneCalling",false)
                    try {
                        // CallActivity is looked up by class name. If that lookup throws, the
                        // catch swallows it and the "hangUp" event below is not posted.
                        val activity = ActivityTracker.instance.getActivity(
                            Class.forName("com.valdavan.callscreen.CallActivity")
                        )
                        if (activity != null){
                            ActivityTracker.instance.finishActivity(activity)
                        }
                        EventBus.getDefault().post(EventMessage.getInstance("hangUp"))
                    }catch (e:Exception){

                    }
                }
            }
        }
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        Log.e("call show", "call status ${call.state}")
        AgreementPrefs.put("PhoneCalling",true)
        call.registerCallback(callback)
        CallManager.setCall(call)
        // Only these two states open the screen. For example, a call that is added already active
        // or holding maps to null, so no activity starts.
        val direction = when (call.state) {
            Call.STATE_RINGING -> CallDirection.CALL_IN
            Call.STATE_CONNECTING -> CallDirection.CALL_OUT
            else -> null
        }
        if (direction != null) {
            CallActivity.start(
                this,
                call.details.handle.schemeSpecificPart,
                direction
            )
        }
    }



    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callback)
        CallManager.setCall(null)
    }
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart of the sticky service brings a null intent, which asks for nothing.
        var callType = intent?.getStringExtra("callType")
        Log.e("call show","call type " + callType)
        // A null or unrecognised callType matches neither branch, so the command does nothing.
        when(callType){
            "hangUp" ->{
                var callManager = CallManager(this)
                callManager.hangUp()
            }
            "pickUp" ->{
                var callManager = CallManager(this)
                callManager.answer()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * onCallAdded produces only CALL_IN and CALL_OUT.
     */
    enum class CallDirection {
        CALL_IN,
        CALL_OUT,
        CALL_ACTIVE,
        CALL_MAKE
    }

}
