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
class PennyDropFlowTest {

    private lateinit var server: PaymentsApiServer
    /**
     * Absent is never installed, so PayNow is the only row the sheet can show.
     */
    private val apps = listOf(UpiApp("com.example.paynow", "PayNow"), UpiApp("com.example.absent", "Absent"))

    @Before
    fun setUp() {
        server = PaymentsApiServer("client-9", "secret-9").register()
        installUpiApp("com.example.paynow", "PayNow")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Uses PRODUCTION, unlike the mandate tests, and the keys the server was registered with. It
     * returns the started activity itself.
     */
    private fun request(id: String) = start(Torvenor.Builder().setId(id).clientKeys("client-9", "secret-9")
        .environment(TorvenorEnvironment.PRODUCTION).serviceType(TorvenorService.REVERSE_PENNY_DROP).build()).get()

    private fun payIn(activity: TorvenorPaymentActivity): Intent {
        // This flow's app list is recyclerView, not the mandate sheet's upiAppList.
        waitUntil { sheet(activity)?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1 }
        val row = rows(sheet(activity)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!).single()
        assertEquals("PayNow", ((row as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).let { (it as TextView).text })
        tap(row)
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun paidRequestCompletesAndFailedOneFails() {
        // Each call returns the reference that the pay URI and the status lookup use. This
        // reference is separate from the request id passed to setId.
        val ref1 = server.addPennyDrop("KYC001", apps)
        val ref2 = server.addPennyDrop("KYC002", apps)

        val first = request("KYC001")
        val launched = payIn(first)
        assertEquals("com.example.paynow", launched.`package`)
        // tr in the pay URI carries the server reference rather than KYC001.
        assertTrue(launched.dataString!!.startsWith("upi://pay?") && "tr=$ref1" in launched.dataString!!)
        server.bankReportsPayment(ref1, "SUCCESS")
        upiAppReturns(first, launched)
        waitUntil(condition = finished(first))
        val done = upiResponse(first)
        assertEquals("COMPLETE", done.getString("upiResponseCode"))
        assertTrue(done.getString("message")!!.contains("message= Transaction success, statusCode= 1103"))
        // The outcome is fetched by reference through the public UPI path.
        assertTrue("GET /v3/client/public/upi/$ref1" in server.requests)

        val second = request("KYC002")
        val launched2 = payIn(second)
        // A lowercase failed status is still recognised and maps to FAILURE with statusCode 1104.
        server.bankReportsPayment(ref2, "failed")
        upiAppReturns(second, launched2)
        waitUntil(condition = finished(second))
        val failed = upiResponse(second)
        assertEquals("FAILURE", failed.getString("upiResponseCode"))
        assertTrue(failed.getString("message")!!.contains("message= Transaction failed, statusCode= 1104"))
    }
}
