/*
 * Runs a UPI mandate end to end through the gateway Session. In UPI mode the Session starts
 * TorvenorPaymentActivity for a result. The test drives that module against a local
 * PaymentsApiServer, then hands the module's result code and intent back to the session activity.
 * deliverResult then passes the response to the host's success list. The server must know the
 * mandate, and the UPI app must be installed, before the Session is built.
 */
package com.torvenor.digioupi

import com.torvenor.digioupi.UpiTestSupport.finished
import com.torvenor.digioupi.UpiTestSupport.installUpiApp
import com.torvenor.digioupi.UpiTestSupport.rows
import com.torvenor.digioupi.UpiTestSupport.sheet
import com.torvenor.digioupi.UpiTestSupport.tap
import com.torvenor.digioupi.UpiTestSupport.upiAppReturns
import com.torvenor.digioupi.UpiTestSupport.waitUntil
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import com.torvenor.sdk.R
import `in`.torvenor.sdk.gateway.Session
import `in`.torvenor.sdk.gateway.config
import `in`.torvenor.sdk.gateway.enums.TorvenorService
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import payments.server.PaymentsApiServer
import payments.server.PaymentsApiServer.UpiApp

@RunWith(RobolectricTestRunner::class)
class GatewayUpiTest {

    /**
     * The server is registered with the same client id and secret that the config passes, and it
     * is stopped after each test.
     */
    private val server = PaymentsApiServer("gw-client", "gw-secret").register()

    @After
    fun tearDown() = server.stop()

    @Test
    fun upiModeRunsTheMandateModuleAndHandsItsResultToTheHost() {
        server.addMandate("ENA900", "Gym", 999.0, "monthly", "FitCo", "2026-04-01 00:00:00", "2027-04-01 00:00:00",
            listOf(UpiApp("com.example.bhimpay", "BhimPay")))
        installUpiApp("com.example.bhimpay", "BhimPay")
        val session = Session(TorvenorServiceMode.UPI, config(TorvenorServiceMode.UPI).apply {
            requestId = "ENA900"
            clientId = "gw-client"
            clientSecret = "gw-secret"
            upiServiceMode = TorvenorService.MANDATE
        })
        // The session has started the module for a result. The same intent is used to build the
        // module and later to route the module's result back.
        val moduleIntent = shadowOf(session.activity).nextStartedActivityForResult.intent
        val module = Robolectric.buildActivity(TorvenorPaymentActivity::class.java, moduleIntent).setup().get()
        // Waits until the app list has loaded with the single installed app, then taps it.
        waitUntil { sheet(module)?.view?.findViewById<RecyclerView>(R.id.upiAppList)?.adapter?.itemCount == 1 }
        tap(rows(sheet(module)!!.requireView().findViewById<RecyclerView>(R.id.upiAppList)!!).single())
        val launched = shadowOf(module).nextStartedActivityForResult.intent
        // The bank outcome is set before the UPI app returns, so the module's status check finds
        // the mandate registered.
        server.bankReportsMandate("ENA900", "register_success")
        upiAppReturns(module, launched)
        waitUntil(condition = finished(module))

        // Feeding the module's result back marks the session finished, and only after that is the
        // result delivered to the host.
        shadowOf(session.activity).receiveResult(moduleIntent, shadowOf(module).resultCode, shadowOf(module).resultIntent)
        assertTrue(session.finished)
        session.deliverResult()
        val response = session.host.successes.single()
        assertEquals("COMPLETE", response.umrnResponseCode)
        assertTrue(response.responseMsg!!.contains("nachId= ENA900"))
        // Every request the server saw went to this one mandate's path.
        assertTrue(server.requests.all { it.endsWith("/mandate/upi/ENA900") })
    }
}
