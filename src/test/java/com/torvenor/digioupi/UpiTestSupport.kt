/*
 * Robolectric helpers for the UPI tests, called in a set order. installUpiApp makes a package
 * resolvable for upi: VIEW intents. start runs Torvenor.start from a plain host activity and
 * builds the payment activity from the intent that call recorded. sheet, rows and tap then reach
 * into the shown UI, while waitUntil pumps the main looper between checks. Last, upiAppReturns
 * feeds an app's answer back and upiResponse reads what the finished activity returned.
 */
package com.torvenor.digioupi

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import com.torvenor.sdk.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Helpers of the UPI tests: installed UPI apps, waiting on the SDK's main looper, its screens. */
object UpiTestSupport {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Makes a UPI app "installed": it resolves upi: VIEW intents, as a real one would. */
    fun installUpiApp(packageName: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
            }
        })
        // The activity class name is derived from the package. Only its intent filter matters for
        // resolving.
        val component = ComponentName(packageName, "$packageName.PayActivity")
        // The IfNotPresent call skips a component that is already registered, so installing the
        // same package twice in a test does not fail.
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without
            // it would not match. The filter names only the scheme, so any upi: URI matches
            // whatever its host.
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("upi")
        })
    }

    /** Runs the main looper (and its clock) until [condition] holds; HTTP answers come from other threads. */
    fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        // The deadline uses wall-clock time, because idleFor moves only the looper's fake clock,
        // 250 ms per round.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // This throws IllegalStateException, failing the test once the real timeout has
            // passed.
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            // Each round runs tasks due within the next 250 ms of looper time, delayed posts
            // included. The short sleep gives background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(5)
        }
    }

    /** The host app's start: Torvenor.start from a plain activity, then the activity it opened. */
    fun start(torvenor: Torvenor): ActivityController<TorvenorPaymentActivity> {
        // setup takes the host through create, start and resume, so it can start activities.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        torvenor.start(host)
        // nextStartedActivity removes the recorded intent from the shadow's queue.
        val intent = shadowOf(host).nextStartedActivity
        // The payment activity is built from that exact intent, so it sees the extras
        // Torvenor.start put in.
        return Robolectric.buildActivity(TorvenorPaymentActivity::class.java, intent).setup()
    }

    /** The bottom sheet the payment activity's navigation graph shows. */
    fun sheet(activity: TorvenorPaymentActivity): DialogFragment? {
        // The cast throws if the container holds no NavHostFragment.
        val host = activity.supportFragmentManager
            .findFragmentById(R.id.torvenor_upi_nav_host_fragment_container) as NavHostFragment
        // Dialogs shown by navigation are children of the nav host, not of the activity's manager.
        // The result is null when none is shown.
        return host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
    }

    /** Rows of an app list once they are laid out. */
    fun rows(list: RecyclerView): List<View> {
        // Nothing is laid out until measured. The width is fixed at exactly 1080 px, and the
        // unspecified height lets the list grow to fit its rows rather than clip them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        // The returned children are in position order, e.g. three apps give three views.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Taps a row: its card holds the clickable container. */
    fun tap(row: View) {
        (row as ViewGroup).getChildAt(0).performClick()
    }

    /** The UPI app answers the intent the SDK launched. */
    fun upiAppReturns(activity: Activity, launched: Intent, data: Intent? = Intent()) {
        // receiveResult hands RESULT_OK and data to the request that launched this intent. The
        // default Intent has no extras; passing null models an app that returns no data.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, data)
    }

    /**
     * Call this only after the activity finished: check fails with a clear message otherwise. The
     * !! throws if the result lacks the "upiResponse" bundle.
     */
    fun upiResponse(activity: Activity): Bundle {
        check(activity.isFinishing) { "the UPI activity has not finished" }
        return shadowOf(activity).resultIntent.getBundleExtra("upiResponse")!!
    }

    /**
     * Returns the check as a lambda to pass to waitUntil.
     */
    fun finished(activity: Activity): () -> Boolean = { activity.isFinishing }
}
