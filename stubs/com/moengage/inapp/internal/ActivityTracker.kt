// Stand-in for the MoEngage in-app SDK's current-activity holder (the SDK is not served by Maven Central).
package com.moengage.inapp.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Knows the resumed activity once track() has hooked it into the application's life cycle. */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    private var current: WeakReference<Activity>? = null

    fun track(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    /** The resumed activity, or null. */
    fun getActivity(): Activity? = current?.get()

    /** The resumed activity; there must be one. */
    fun requireActivity(): Activity = getActivity() ?: throw IllegalStateException("No resumed activity")

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (getActivity() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
