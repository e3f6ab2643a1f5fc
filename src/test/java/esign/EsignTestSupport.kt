/*
 * Plays the system's part for the eSign activity flows on the test thread. installApp registers
 * activities with intent filters so implicit intents resolve, and start builds whatever activity
 * an intent names or resolves to. awaitFinish pumps the main looper and hands each result request
 * to step. step runs the callee through awaitFinish in turn and delivers its result to the caller,
 * so nested flows run depth first until the outer activity finishes.
 */
package esign

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rdservice.RdServiceActivity

/** Runs the activities of the eSign flows the way the system would: each started intent is run and its result handed back. */
object EsignTestSupport {

    /** An eSign request as an ASP builds it; AuthMode 1 is OTP, 2 fingerprint. */
    fun requestXml(authMode: String, txn: String = "TXN-1") =
        "<Esign ver=\"2.1\" sc=\"Y\" ts=\"2026-12-15T10:20:30\" txn=\"$txn\" ekycIdType=\"A\" aspId=\"ASP-7\" " +
            "AuthMode=\"$authMode\" responseSigType=\"pkcs7\" responseUrl=\"https://asp.example/done\">" +
            "<Docs><InputHash id=\"1\" hashAlgorithm=\"SHA256\" docInfo=\"Loan agreement\">" +
            "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08</InputHash></Docs></Esign>"

    /** Installs a stand-in RD service (or any app) answering [actions] under [packageName]. */
    fun installApp(packageName: String, vararg actions: String) {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Every installed package answers with RdServiceActivity, so resolving one of its actions
        // starts that class.
        val component = ComponentName(packageName, RdServiceActivity::class.java.name)
        packageManager.addActivityIfNotPresent(component)
        for (action in actions) {
            // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter must declare
            // it to match.
            packageManager.addIntentFilterForActivity(
                component, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    /** Starts an activity from an intent (a copy: Robolectric sets its component). */
    fun start(intent: Intent): Activity {
        // An explicit component wins. Otherwise the package manager resolves the intent, and the
        // !! fails the test when no activity answers it.
        val className = intent.component?.className
            ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(className) as Class<Activity>, Intent(intent)).setup().get()
    }

    /** Lets [activity] and its worker threads run until it finishes, running each activity it starts for a result. */
    fun awaitFinish(activity: Activity) {
        // The deadline is 20 s. Each pass idles the looper, runs any pending child, then sleeps 10
        // ms so worker threads get time.
        val deadline = System.currentTimeMillis() + 20000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Peeking leaves the request queued, and step then pops it.
            if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
                step(activity)
            }
            Thread.sleep(10)
        }
        assertTrue("${activity.javaClass.simpleName} did not finish", activity.isFinishing)
    }

    /** Runs the activity [caller] started last until it finishes and hands its result back; returns it. */
    fun step(caller: Activity): Activity {
        val started = shadowOf(caller).nextStartedActivityForResult
        val callee = start(started.intent)
        awaitFinish(callee)
        // The callee's code and data go to the caller's onActivityResult, and idling lets the
        // caller act on them before step returns.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return callee
    }
}
