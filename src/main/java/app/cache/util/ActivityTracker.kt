package app.cache.util

import android.app.Activity

/** The activities alive in the app, the last resumed at the end. */
class ActivityTracker private constructor() {
    private val activities = mutableListOf<Activity>()

    fun onResumed(activity: Activity) {
        activities.remove(activity)
        activities.add(activity)
    }

    fun onDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        activity.finish()
    }

    companion object {
        val instance = ActivityTracker()
    }
}
