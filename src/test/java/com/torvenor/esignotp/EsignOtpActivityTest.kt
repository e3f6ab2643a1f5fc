/*
 * Tests the OTP eSign activity, started with extras shaped like the gateway's. With CVL it signs
 * against an EspServer. With nsdl_v2 it hands off to the NSDL activity. Either way it finishes
 * with RESULT_OK and a JSON "signCompletionResponse", or with -1000 and a "failingBundle" on
 * cancel. The environment reaches NSDL as "PREPROD" for SANDBOX and "PROD" for PRODUCTION. Face
 * mode goes through the Play Store dialog before signing.
 */
package com.torvenor.esignotp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import esign.EsignTestSupport
import esign.server.EspServer
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EsignOtpActivityTest {

    /**
     * The defaults give an OTP signing in SANDBOX. Each test overrides only what it varies.
     */
    private fun launch(provider: String, sign: String = "sign", mode: TorvenorServiceMode = TorvenorServiceMode.OTP,
                       environment: TorvenorEnvironment = TorvenorEnvironment.SANDBOX) =
        Intent(RuntimeEnvironment.getApplication(), EsignOtpActivity::class.java).putExtra("extraInputs", hashMapOf<String, Any>(
            "txnId" to "TXN-1", "docId" to "DOC-1", "xml" to EsignTestSupport.requestXml("1"), "aadhaarId" to "AID-1",
            "sign" to sign, "seedDocId" to "SEED-1", "provider" to provider, "identifier" to "user@example.com",
            "serviceMode" to mode, "environment" to environment))

    /**
     * Success is RESULT_OK with the response as a JSON string. The !! fails the test if the extra
     * is absent.
     */
    private fun completion(activity: Activity): JSONObject {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return JSONObject(shadowOf(activity).resultIntent.getStringExtra("signCompletionResponse")!!)
    }

    @Test
    fun otpSigningWithCvlReturnsTheEspSignature() {
        val esp = EspServer().register()
        try {
            // The CVL path signs over HTTP on other threads, so awaitFinish waits for the activity
            // to finish.
            val activity = EsignTestSupport.start(launch("cvl"))
            EsignTestSupport.awaitFinish(activity)
            val response = completion(activity)
            assertEquals("DOC-1", response.getString("documentId"))
            assertEquals("cvl", response.getString("provider"))
            // The aadhaarId extra comes back as "obj".
            assertEquals("AID-1", response.getString("obj"))
            val msg = response.getString("msg")
            assertTrue(msg, msg.contains("status=\"1\"") && msg.contains("txn=\"TXN-1\"") && msg.contains("DocSignature"))
        } finally {
            esp.stop()
        }
    }

    @Test
    fun seedingWithNsdlReportsTheSeedDocument() {
        // sign = "seed" switches the activity to seeding.
        val activity = EsignTestSupport.start(launch("nsdl_v2", sign = "seed"))
        // peek leaves the NSDL launch queued. SANDBOX reaches it as "PREPROD".
        val nsdl = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals("PREPROD", nsdl.getStringExtra("env"))
        EsignTestSupport.awaitFinish(activity)
        val response = completion(activity)
        // Seeding reports the seedDocId, not the docId, and sets "seeding" true.
        assertEquals("SEED-1", response.getString("documentId"))
        assertTrue(response.getBoolean("seeding"))
        assertTrue(response.getString("msg").contains("status=\"1\""))
    }

    @Test
    fun cancelledSigningFinishesWithMinus1000ForTheOtpModule() {
        val activity = EsignTestSupport.start(launch("nsdl_v2"))
        val nsdl = shadowOf(activity).nextStartedActivityForResult
        // The NSDL step returns RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(nsdl.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(-1000, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("ESIGN_OTP", result.getStringExtra("module"))
        val failing = result.getBundleExtra("failingBundle")!!
        assertEquals("Signing cancelled", failing.getString("message"))
        // failing_url is an empty string, not absent.
        assertEquals("", failing.getString("failing_url"))
    }

    @Test
    fun recreatingWhileSigningStartsNoSecondSigning() {
        val controller = Robolectric.buildActivity(EsignOtpActivity::class.java, launch("nsdl_v2")).setup()
        // The launch is captured before recreate, so its cancel can be delivered afterwards.
        val nsdl = shadowOf(controller.get()).nextStartedActivityForResult.intent
        controller.recreate()
        // A null proves the recreated instance started no second signing.
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
        // The cancel aimed at the first launch still ends the new instance with -1000.
        shadowOf(controller.get()).receiveResult(nsdl, Activity.RESULT_CANCELED, null)
        assertEquals(-1000, shadowOf(controller.get()).resultCode)
    }

    @Test
    fun faceModeHandsOffToThePlayStoreAndSignsWhenTheDownloadDialogCloses() {
        val activity = EsignTestSupport.start(launch("nsdl_v2", mode = TorvenorServiceMode.FACE,
            environment = TorvenorEnvironment.PRODUCTION))
        // Idling lets the download dialog appear before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // OK opens the store page of the face RD package.
        assertEquals("market://details?id=in.gov.uidai.facerd", shadowOf(activity).nextStartedActivity.dataString)
        while (shadowOf(activity).nextStartedActivityForResult != null) {
            // the store's intent is recorded here too
        }
        // Here, closing the dialog is what starts signing, with no check for the installed app.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // PRODUCTION reaches NSDL as "PROD".
        assertEquals("PROD", shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("env"))
    }
}
