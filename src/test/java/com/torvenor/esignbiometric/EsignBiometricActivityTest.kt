/*
 * Tests the biometric eSign activity through its chain of child activities. Robolectric launches
 * none of them. Each child is built by hand from the intent its parent recorded, and results are
 * passed back up with receiveResult, innermost first. For fingerprint mode with CVL, an EspServer
 * answers the signing call and a fake RD service answers the capture. For face mode, the activity
 * first sends the user to the Play Store for the face RD app. It polls for that app from work
 * begun in onResume, which must stop when the activity is destroyed. A cancel ends with -1000, and
 * face mode outside production ends with 1002.
 */
package com.torvenor.esignbiometric

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.nsdl.egov.esignaar.NsdlEsignActivity
import com.torletec.dbsekycapi.BiometricActivity
import esign.EsignTestSupport
import esign.server.EspServer
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EsignBiometricActivityTest {

    /**
     * The extras go as a HashMap<String, Any>, so the enum values for mode and environment travel
     * inside it.
     */
    private fun launch(provider: String, mode: TorvenorServiceMode, environment: TorvenorEnvironment) =
        Intent(RuntimeEnvironment.getApplication(), EsignBiometricActivity::class.java).putExtra("extraInputs", hashMapOf<String, Any>(
            "txnId" to "TXN-1", "docId" to "DOC-1", "xml" to EsignTestSupport.requestXml("2"), "aadhaarId" to "AID-1",
            "sign" to "sign", "seedDocId" to "SEED-1", "provider" to provider, "identifier" to "user@example.com",
            "serviceMode" to mode, "environment" to environment))

    /**
     * idle runs queued main-looper tasks without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idling first lets the dialog appear. Idling after the click runs the work it posted.
     */
    private fun pressOk(): AlertDialog {
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return dialog
    }

    @Test
    fun fingerprintSigningWithCvlRunsThroughTheRdServiceAndEsp() {
        // The server is stopped in finally, even when an assertion fails, so it cannot answer a
        // later test.
        val esp = EspServer().register()
        // The app handles the fingerprint RD CAPTURE action, so the capture step resolves.
        EsignTestSupport.installApp("com.example.rd.finger", "in.gov.uidai.rdservice.fp.CAPTURE")
        try {
            val activity = EsignTestSupport.start(launch("cvl", TorvenorServiceMode.FP, TorvenorEnvironment.PRODUCTION))
            // The activity starts the eSign step for a result. The test builds that step from the
            // recorded intent.
            val esignStart = shadowOf(activity).nextStartedActivityForResult
            val esign = EsignTestSupport.start(esignStart.intent)
            val screenStart = shadowOf(esign).nextStartedActivityForResult
            val screen = EsignTestSupport.start(screenStart.intent) as BiometricActivity
            // Entering the number and ticking consent must come before submit.
            screen.aadhaarInput.setText("234567890124")
            screen.consentCheckBox.isChecked = true
            screen.submitCard.performClick()
            // awaitFinish waits for the screen to finish, since its HTTP work runs on other
            // threads.
            EsignTestSupport.awaitFinish(screen)
            // Results are relayed screen to esign, then esign to the activity, each with the
            // intent that started the child, so request codes match.
            shadowOf(esign).receiveResult(screenStart.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
            shadowOf(activity).receiveResult(esignStart.intent, shadowOf(esign).resultCode, shadowOf(esign).resultIntent)

            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals("ESIGN_BIOMETRICS", shadowOf(activity).resultIntent.getStringExtra("module"))
            val response = JSONObject(shadowOf(activity).resultIntent.getStringExtra("signCompletionResponse")!!)
            assertEquals("DOC-1", response.getString("documentId"))
            val msg = response.getString("msg")
            // msg doubles as the assertion message, so a failure prints the whole XML.
            assertTrue(msg, msg.contains("status=\"1\"") && msg.contains("<DocSignature id=\"1\""))
        } finally {
            esp.stop()
        }
    }

    @Test
    fun faceModeSendsToThePlayStoreAndSignsOnceTheFaceRdAppIsInstalled() {
        val controller = Robolectric.buildActivity(EsignBiometricActivity::class.java,
            launch("nsdl_v2", TorvenorServiceMode.FACE, TorvenorEnvironment.PRODUCTION)).setup()
        val activity = controller.get()
        // Face mode shows a dialog first, and OK opens the store.
        pressOk()
        // The market: URI opens the store page of the face RD package.
        assertEquals("market://details?id=in.gov.uidai.facerd", shadowOf(activity).nextStartedActivity.dataString)
        idle()
        // The dialog stays up after the store was opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Draining the for-result queue leaves the later peek to see only the launch that follows
        // the install.
        while (shadowOf(activity).nextStartedActivityForResult != null) {
            // the store's intent is recorded here too
        }

        val packageManager = shadowOf(activity.packageManager)
        val faceApp = ComponentName("in.gov.uidai.facerd", "in.gov.uidai.facerd.MainActivity")
        packageManager.addActivityIfNotPresent(faceApp)
        // An ACTION_MAIN filter is enough for the face app to be found as installed.
        packageManager.addIntentFilterForActivity(faceApp, IntentFilter(Intent.ACTION_MAIN))
        // Pausing and resuming mimics coming back from the store, which runs the check again.
        controller.pause().resume()
        // The app is detected off the main thread, so the loop idles the looper until a launch
        // appears or 10 s pass.
        val deadline = System.currentTimeMillis() + 10000
        while (shadowOf(activity).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        // peek leaves the launch queued. If none came before the deadline, the null fails the test
        // here.
        val nsdl = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(NsdlEsignActivity::class.java.name, nsdl.component!!.className)
        // PRODUCTION reaches the NSDL activity as "PROD".
        assertEquals("PROD", nsdl.getStringExtra("env"))
    }

    @Test
    fun closingTheEspWithoutAnAnswerIsACancel() {
        val activity = EsignTestSupport.start(launch("cvl", TorvenorServiceMode.FP, TorvenorEnvironment.PRODUCTION))
        // Closing the ESP step gives RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // A cancel is reported with result code -1000.
        assertEquals(-1000, shadowOf(activity).resultCode)
    }

    @Test
    fun closingWhileWaitingForTheFaceRdAppEndsTheWait() {
        val controller = Robolectric.buildActivity(EsignBiometricActivity::class.java,
            launch("nsdl_v2", TorvenorServiceMode.FACE, TorvenorEnvironment.PRODUCTION)).setup()
        pressOk()
        // The full teardown comes while the face-app wait that the last resume began is still
        // pending.
        controller.pause().resume().pause().stop().destroy()
        // The wait counts as running while any thread's stack holds a frame from code declared in
        // onResume.
        val polling = { Thread.getAllStackTraces().values.any { stack -> stack.any { it.className.contains("EsignBiometricActivity\$onResume") } } }
        val deadline = System.currentTimeMillis() + 3000
        // The loop gives the wait up to 3 s to end on its own.
        while (polling() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(polling())
    }

    @Test
    fun faceModeOutsideProductionFinishesWith1002() {
        // The same FACE mode that works in PRODUCTION is refused in SANDBOX.
        val activity = EsignTestSupport.start(launch("cvl", TorvenorServiceMode.FACE, TorvenorEnvironment.SANDBOX))
        pressOk()
        assertTrue(activity.isFinishing)
        // 1002 appears both as the result code and as error_code in "failingBundle".
        assertEquals(1002, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("ESIGN_BIOMETRICS", result.getStringExtra("module"))
        assertEquals(1002, result.getBundleExtra("failingBundle")!!.getInt("error_code"))
    }
}
