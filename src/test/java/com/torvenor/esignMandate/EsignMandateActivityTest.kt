/*
 * Tests the eSign mandate activity. It is built from the provider's module intent with a
 * packageName and an intentUrl. It opens the named UPI app with that URL for a result. It always
 * finishes with RESULT_OK and module "ESIGN_MANDATE", putting the outcome in the statusCode of the
 * JSON extra "upiFailureObj". A success reply gives 1103. A failure, garbled or absent reply gives
 * 1104. An app that is not installed gives 1101.
 */
package com.torvenor.esignMandate

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import com.torvenor.digioupi.UpiTestSupport.installUpiApp
import com.torvenor.digioupi.UpiTestSupport.upiAppReturns
import com.torvenor.esignMandate.provider.EsignMandateSdkProviderInterfaceImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class EsignMandateActivityTest {

    private fun open(packageName: String): EsignMandateActivity = controller(packageName).get()

    /**
     * The host ComponentActivity only supplies the context for getModuleIntent.
     */
    private fun controller(packageName: String): ActivityController<EsignMandateActivity> {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The extras travel as a Serializable HashMap under "extraInputs".
        val intent = EsignMandateSdkProviderInterfaceImpl().getModuleIntent(host)
            .putExtra("extraInputs", hashMapOf("packageName" to packageName, "intentUrl" to "upi://mandate?pa=m@bank&tr=EM1"))
        return Robolectric.buildActivity(EsignMandateActivity::class.java, intent).setup()
    }

    /**
     * Every outcome, failure included, arrives as RESULT_OK, so callers read statusCode from the
     * JSON instead of the result code.
     */
    private fun result(activity: Activity): JSONObject {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("ESIGN_MANDATE", shadowOf(activity).resultIntent.getStringExtra("module"))
        return JSONObject(shadowOf(activity).resultIntent.getStringExtra("upiFailureObj")!!)
    }

    /**
     * Each call opens a fresh activity, so one test can check several replies in turn. The asserts
     * prove the launch targets the chosen package and carries the mandate URL unchanged.
     */
    private fun answer(reply: String?): JSONObject {
        val activity = open("com.example.mandatepay")
        // Popping the recorded launch gives the intent whose request code receiveResult must
        // match.
        val launched = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.example.mandatepay", launched.`package`)
        assertEquals("upi://mandate?pa=m@bank&tr=EM1", launched.dataString)
        // A null reply sends an Intent with no "response" extra at all.
        upiAppReturns(activity, launched, Intent().apply { if (reply != null) putExtra("response", reply) })
        return result(activity)
    }

    @Test
    fun opensTheUpiAppAndReportsItsReply() {
        installUpiApp("com.example.mandatepay", "MandatePay")
        val success = answer("txnId=T1&responseCode=00&ApprovalRefNo=A9&Status=SUCCESS&txnRef=EM1")
        assertEquals(1103, success.getInt("statusCode"))
        assertEquals(true, success.getBoolean("status"))
        // A trailing "&", which leaves an empty last pair, still counts as success.
        assertEquals(1103, answer("txnId=T3&responseCode=00&Status=SUCCESS&txnRef=EM1&").getInt("statusCode"))
        assertEquals(1104, answer("txnId=T2&responseCode=ZD&Status=FAILURE&txnRef=EM1").getInt("statusCode"))
        // "garbled" holds no key=value pairs, so it cannot carry a SUCCESS status.
        assertEquals(1104, answer("garbled").getInt("statusCode"))
        assertEquals(1104, answer(null).getInt("statusCode"))
    }

    @Test
    fun recreatingWhileTheUpiAppIsOpenDoesNotOpenItAgain() {
        installUpiApp("com.example.mandatepay", "MandatePay")
        val controller = controller("com.example.mandatepay")
        // The launch is captured before recreate, so its reply can still be delivered afterwards.
        val launched = shadowOf(controller.get()).nextStartedActivityForResult.intent
        controller.recreate()
        // A null here proves the recreated instance did not open the UPI app a second time.
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
        // The reply to the first instance's request reaches the recreated one, which must still
        // report it.
        upiAppReturns(controller.get(), launched, Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=EM1"))
        assertEquals(1103, result(controller.get()).getInt("statusCode"))
    }

    @Test
    fun missingUpiAppEndsWith1101() {
        // Nothing is installed under this package, so the launch cannot resolve and the activity
        // finishes at once.
        val failure = result(open("com.example.notinstalled"))
        assertEquals(1101, failure.getInt("statusCode"))
        assertEquals("UPI app not install in phone", failure.getString("message"))
    }
}
