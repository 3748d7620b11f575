package com.ut.eld

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ut.eld.view.Loggable

/**
 * Keeps which of the app's activities is in front (by simple class name), so code outside the
 * screens (TimeIsIncorrectActivity.launch) can tell whether a screen is already showing.
 */
class EldActivitiesLifecycleListener : Application.ActivityLifecycleCallbacks, Loggable {

    @Volatile
    private var currentActivity: String? = null

    @Volatile
    private var startedCount = 0

    /** Simple class name of the resumed activity; null while none is resumed. */
    fun getCurrentActivityName(): String? = currentActivity

    /** True while at least one of the app's activities is started (visible). */
    fun isAppVisible(): Boolean = startedCount > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        log("created ${activity.javaClass.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity.javaClass.simpleName
    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivity == activity.javaClass.simpleName) currentActivity = null
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        log("destroyed ${activity.javaClass.simpleName}")
    }
}
