/*
 * Covers how the flow ends when something goes wrong: builder validation, no installed UPI app,
 * the customer backing out, and an API error retried past its limit. Only the mandate ENA300 is
 * registered, and apps are installed per test, so the no-app test runs with nothing installed.
 * Each flow result is read as an upiResponseCode plus a message that names the status code.
 */
package com.torvenor.digioupi

import android.view.View
import android.widget.TextView
import com.torvenor.digioupi.UpiTestSupport.finished
import com.torvenor.digioupi.UpiTestSupport.installUpiApp
import com.torvenor.digioupi.UpiTestSupport.sheet
import com.torvenor.digioupi.UpiTestSupport.start
import com.torvenor.digioupi.UpiTestSupport.upiResponse
import com.torvenor.digioupi.UpiTestSupport.waitUntil
import com.torvenor.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payments.server.PaymentsApiServer
import payments.server.PaymentsApiServer.UpiApp

@RunWith(RobolectricTestRunner::class)
class UpiErrorPathsTest {

    private lateinit var server: PaymentsApiServer

    @Before
    fun setUp() {
        server = PaymentsApiServer("client-3", "secret-3").register()
        server.addMandate("ENA300", "Rent", 25000.0, "monthly", "Homes Ltd", "2026-03-01 00:00:00", "2028-03-01 00:00:00",
            listOf(UpiApp("com.example.bhimpay", "BhimPay")))
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The secret is a parameter so one test can send keys the server rejects. No serviceType is
     * set here.
     */
    private fun mandate(secret: String) = Torvenor.Builder().setId("ENA300").clientKeys("client-3", secret)
        .environment(TorvenorEnvironment.SANDBOX).build()

    @Test
    fun builderRefusesMissingOrBlankValues() {
        // The cases show the order of the checks. The id is checked first, and a blank id fails
        // even before any keys are given. The secret is then checked before the client id, and
        // environment comes last.
        fun refusal(builder: Torvenor.Builder) = assertThrows(IllegalStateException::class.java) { builder.build() }.message
        assertEquals("Must call setId() before build", refusal(Torvenor.Builder().clientKeys("a", "b")))
        assertEquals("Id should be valid", refusal(Torvenor.Builder().setId(" ")))
        assertEquals("clientSecret must be valid", refusal(Torvenor.Builder().setId("x").clientKeys("a", "")))
        assertEquals("clientId must be valid", refusal(Torvenor.Builder().setId("x").clientKeys(" ", "b")))
        assertEquals("Must call environment() before build", refusal(Torvenor.Builder().setId("x").clientKeys("a", "b")))
    }

    @Test
    fun noInstalledUpiAppCancelsWith1106() {
        val activity = start(mandate("secret-3")).get()
        waitUntil(condition = finished(activity))
        val response = upiResponse(activity)
        assertEquals("CANCELLED", response.getString("upiResponseCode"))
        // With no UPI app installed, the flow ends as CANCELLED with 1106 rather than FAILURE.
        assertTrue(response.getString("message")!!.contains("message= UPI app not found, statusCode= 1106"))
    }

    @Test
    fun userCancelEndsWith1105() {
        installUpiApp("com.example.bhimpay", "BhimPay")
        val activity = start(mandate("secret-3")).get()
        // The click target is the back icon's parent, so the test waits until that parent is
        // shown.
        waitUntil { sheet(activity)?.view?.findViewById<View>(R.id.backIcon)?.let { (it.parent as View).isShown } == true }
        (sheet(activity)!!.requireView().findViewById<View>(R.id.backIcon)!!.parent as View).performClick()
        waitUntil(condition = finished(activity))
        val response = upiResponse(activity)
        assertEquals("CANCELLED", response.getString("upiResponseCode"))
        assertTrue(response.getString("message")!!.contains("message= Transaction cancelled, statusCode= 1105"))
    }

    /** Wrong keys: the API's error message is shown with Retry; past three retries the flow fails with it. */
    @Test
    fun apiErrorIsShownRetriedThenReported() {
        installUpiApp("com.example.bhimpay", "BhimPay")
        val activity = start(mandate("wrong")).get()
        // status is the parent of bottomLayout and holds the error text views. retry is the first
        // child of bottomLayout.
        val status = { sheet(activity)!!.requireView().findViewById<View>(R.id.bottomLayout)!!.parent as android.view.ViewGroup }
        val retry = { (status().findViewById<View>(R.id.bottomLayout) as android.view.ViewGroup).getChildAt(0) }
        // Each round waits until the request count equals attempt, so requests 1 to 4 each show
        // the error again. The fourth click sends a fifth request and then fails the flow, which
        // gives the 5 asserted below.
        for (attempt in 1..4) {
            waitUntil { server.requests.size == attempt && sheet(activity)?.view != null && retry().visibility == View.VISIBLE }
            val message = (0 until status().childCount).map { status().getChildAt(it) }
                .filterIsInstance<TextView>().map { it.text.toString() }
            assertTrue(message.toString(), "Invalid client credentials" in message)
            // the mandate card is hidden with the details
            assertFalse(sheet(activity)!!.requireView().findViewById<View>(R.id.upiAmountText).isShown)
            retry().performClick()
        }
        waitUntil(condition = finished(activity))
        val response = upiResponse(activity)
        assertEquals("FAILURE", response.getString("upiResponseCode"))
        assertTrue(response.getString("message")!!.contains("message= Invalid client credentials, statusCode= 1104"))
        assertEquals(5, server.requests.size)
    }
}
