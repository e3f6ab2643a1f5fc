/*
 * Tests the mandate flow started from the Torvenor builder against a local PaymentsApiServer that
 * holds two mandates. Setup offers three UPI apps per mandate but installs only two, one of them
 * without mandate support, so the payment sheet must show exactly one row. approveIn walks the
 * sheet and taps that row, returning the intent launched to the UPI app. The test then sets the
 * bank outcome on the server, returns from the UPI app and reads the final response code and
 * message.
 */
package com.torvenor.digioupi

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvenor.digioupi.UpiTestSupport.finished
import com.torvenor.digioupi.UpiTestSupport.installUpiApp
import com.torvenor.digioupi.UpiTestSupport.rows
import com.torvenor.digioupi.UpiTestSupport.sheet
import com.torvenor.digioupi.UpiTestSupport.start
import com.torvenor.digioupi.UpiTestSupport.tap
import com.torvenor.digioupi.UpiTestSupport.upiAppReturns
import com.torvenor.digioupi.UpiTestSupport.upiResponse
import com.torvenor.digioupi.UpiTestSupport.waitUntil
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import com.torvenor.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payments.server.PaymentsApiServer
import payments.server.PaymentsApiServer.UpiApp

@RunWith(RobolectricTestRunner::class)
class MandateFlowTest {

    private lateinit var server: PaymentsApiServer

    @Before
    fun setUp() {
        server = PaymentsApiServer("client-7", "secret-7").register()
        // Only BhimPay is both installed and offers mandates. Elsewhere is never installed, and
        // NoMandate is installed but has mandateAvailable false.
        val apps = listOf(UpiApp("com.example.bhimpay", "BhimPay"), UpiApp("com.example.notinstalled", "Elsewhere"),
            UpiApp("com.example.nomandate", "NoMandate", mandateAvailable = false))
        server.addMandate("ENA100", "Loan EMI", 5000.0, "monthly", "Acme Finance", "2026-01-05 00:00:00", "2027-01-05 00:00:00", apps)
        server.addMandate("ENA200", "Insurance", 1200.0, "yearly", "Shield Co", "2026-02-01 00:00:00", "2030-02-01 00:00:00", apps)
        installUpiApp("com.example.bhimpay", "BhimPay")
        installUpiApp("com.example.nomandate", "NoMandate")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Uses the keys the server was registered with, in SANDBOX, for the mandate service.
     */
    private fun mandate(id: String) = Torvenor.Builder().setId(id).clientKeys("client-7", "secret-7")
        .environment(TorvenorEnvironment.SANDBOX).serviceType(TorvenorService.MANDATE).build()

    /** Shows the mandate, lists the one installed app that offers mandates and launches it. */
    private fun approveIn(activity: TorvenorPaymentActivity): Intent {
        waitUntil { sheet(activity)?.view?.findViewById<RecyclerView>(R.id.upiAppList)?.adapter?.itemCount == 1 }
        val view = sheet(activity)!!.requireView()
        // The amount is shown with a rupee sign.
        assertTrue(view.findViewById<TextView>(R.id.upiAmountText)!!.text.startsWith("\u20b9"))
        val row = rows(view.findViewById<RecyclerView>(R.id.upiAppList)!!).single()
        // The app label is the second child of the row's first child view.
        assertEquals("BhimPay", ((row as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).let { (it as TextView).text })
        tap(row)
        val launched = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, launched.action)
        assertEquals("com.example.bhimpay", launched.`package`)
        return launched
    }

    @Test
    fun approvedMandateCompletesAndUnapprovedOneEndsPartial() {
        val first = start(mandate("ENA100")).get()
        val launched = approveIn(first)
        assertTrue(launched.dataString!!.startsWith("upi://mandate?") && "tr=ENA100" in launched.dataString!!)
        // auth_success leads to COMPLETE with statusCode 1103 in the message.
        server.bankReportsMandate("ENA100", "auth_success")
        upiAppReturns(first, launched)
        waitUntil(condition = finished(first))
        val done = upiResponse(first)
        assertEquals("COMPLETE", done.getString("upiResponseCode"))
        assertTrue(done.getString("message")!!.contains("statusCode= 1103"))
        assertTrue(done.getString("message")!!.contains("nachId= ENA100"))
        // Returning from the UPI app also sends a gateway event broadcast that mentions
        // RETURNED_BACK.
        assertTrue(shadowOf(UpiTestSupport.app).broadcastIntents.any {
            it.action == "in.torvenor.sdk.gateway.event" && "RETURNED_BACK" in it.getStringExtra("updateGatewayEvent")!!
        })

        // The customer never approves the second mandate: the SDK polls three times, then reports it partial.
        val second = start(mandate("ENA200")).get()
        upiAppReturns(second, approveIn(second))
        waitUntil(condition = finished(second))
        val partial = upiResponse(second)
        assertEquals("PARTIAL", partial.getString("upiResponseCode"))
        assertTrue(partial.getString("message")!!.contains("statusCode= 1108"))
        // Four requests in all hit ENA200's path, with the three polls counted apart from the
        // single other one.
        assertEquals(1 + 3, server.requests.count { it.endsWith("/mandate/upi/ENA200") })
    }

    @Test
    fun mainThreadCrashIsReportedAsFailureThenPassedToThePreviousHandler() {
        // The JVM-wide default handler is saved here and restored in finally, so this test's
        // handler does not leak into other tests.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = mutableListOf<Throwable>()
        // This recorder is installed before the flow starts, so it is the handler the SDK keeps
        // and passes the crash on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        try {
            val activity = start(mandate("ENA100")).get()
            val crash = IllegalStateException("boom")
            // Calls whatever default handler is set now that the flow has started. It must report
            // FAILURE and pass this same exception on exactly once.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertEquals("FAILURE", upiResponse(activity).getString("upiResponseCode"))
            assertEquals(listOf(crash), passedOn)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
