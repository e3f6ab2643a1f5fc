/*
 * Drives the Aadhaar eSign biometric screen under Robolectric against a local EspServer, with a
 * fingerprint RD app registered for the capture action. Each test opens BiometricActivity with the
 * same API_PARAMS, ASP_TXN and AUTH_MODE extras. From there it either enters an Aadhaar number or
 * VID, ticks consent and submits, which starts DBSFingerprintCaptureActivity, or it ends early
 * through validation, cancel or a failed capture. The outcome reaches the caller as a result
 * Intent that carries the ERROR flag and either ESIGN_RESPONSE_XML or ESIGN_ERROR_XML.
 */
package com.torletec.dbsekycapi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import esign.ApiParams
import esign.EsignTestSupport
import esign.net.AadhaarValidator
import esign.server.EspServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BiometricActivityTest {

    private lateinit var esp: EspServer

    @Before
    fun startEsp() {
        // A fresh server is registered before every test and stopped after it, so no state carries
        // over between tests.
        esp = EspServer().register()
        // Registers an app for the fingerprint RD capture action, so the capture step has a
        // handler to start.
        EsignTestSupport.installApp("com.example.rd.finger", "in.gov.uidai.rdservice.fp.CAPTURE")
    }

    @After
    fun stopEsp() = esp.stop()

    private fun screen(): BiometricActivity {
        // AUTH_MODE 2 is given both inside the request XML and as an extra on the intent.
        val params = ApiParams().apply { xml = EsignTestSupport.requestXml("2"); environment = "UAT" }
        val intent = Intent(RuntimeEnvironment.getApplication(), BiometricActivity::class.java)
            .putExtra("API_PARAMS", params).putExtra("ASP_TXN", "TXN-1").putExtra("AUTH_MODE", "2")
        return EsignTestSupport.start(intent) as BiometricActivity
    }

    @Test
    fun validAadhaarWithConsentIsSignedThroughFingerprintCapture() {
        val screen = screen()
        assertEquals("ASP-7", screen.aspIdView.text.toString())
        assertEquals("TXN-1", screen.txnView.text.toString())
        screen.aadhaarInput.setText("234567890124")
        screen.consentCheckBox.isChecked = true
        // With a number that passes the check digit and consent ticked, the submit card is
        // enabled.
        assertTrue(screen.submitCard.isEnabled)
        screen.submitCard.performClick()

        // peek leaves the started intent queued. The number typed on this screen travels on to the
        // capture activity as Aadhaar_No.
        val capture = shadowOf(screen).peekNextStartedActivityForResult().intent
        assertEquals(DBSFingerprintCaptureActivity::class.java.name, capture.component!!.className)
        assertEquals("234567890124", capture.getStringExtra("Aadhaar_No"))
        // Waits for the screen to finish after the capture and signing round trip, so that its
        // result code and intent are set.
        EsignTestSupport.awaitFinish(screen)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertFalse(result.getBooleanExtra("ERROR", true))
        val xml = result.getStringExtra("ESIGN_RESPONSE_XML")!!
        assertTrue(xml, xml.contains("status=\"1\"") && xml.contains("txn=\"TXN-1\"") && xml.contains("<DocSignature id=\"1\""))
    }

    @Test
    fun invalidNumberIsRefusedWithItsMessage() {
        val screen = screen()
        // Twelve digits with a wrong final check digit show the validation message as soon as the
        // text is set, without a submit, and the submit card stays disabled.
        screen.aadhaarInput.setText("234567890123")
        assertEquals("Aadhaar number validation failed. Please recheck the entered VID or Aadhaar number",
            screen.errorView.text.toString())
        assertFalse(screen.submitCard.isEnabled)
        // A length other than 12 or 16 digits gets the length message instead of the check-digit
        // one.
        screen.aadhaarInput.setText("12345")
        assertEquals("Please enter 12 digit Aadhaar number or 16 digit VID", screen.errorView.text.toString())

        screen.aadhaarInput.setText("9182736455463724")
        // A valid 16-digit VID clears the error text.
        assertEquals("", screen.errorView.text.toString())
        // Consent is still unticked, so starting the capture shows a dialog and launches nothing.
        // Idling the main looper lets the dialog appear.
        screen.startFingerprintCapture()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Please Select Consent", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(shadowOf(screen).peekNextStartedActivityForResult() == null)
    }

    @Test
    fun verhoeffCheckDigitDecidesNumbersAndVids() {
        // The last digit decides validity: changing 4 to 5 fails, 14 digits fail on length, and
        // separators are not stripped.
        assertTrue(AadhaarValidator.isValid("234567890124"))
        assertTrue(AadhaarValidator.isValid("9182736455463724"))
        assertFalse(AadhaarValidator.isValid("234567890125"))
        assertFalse(AadhaarValidator.isValid("91827364554637"))
        assertFalse(AadhaarValidator.isValid("2345-6789-0124"))
    }

    @Test
    fun cancelAndFailedCaptureComeBackAsErrorXml() {
        val screen = screen()
        // Cancel finishes the screen at once with error XML carrying E998 and Cancel, and no
        // capture is started.
        screen.findViewById<android.view.View>(db.ViewIds.cancelButton)!!.performClick()
        val cancel = shadowOf(screen).resultIntent
        assertTrue(cancel.getBooleanExtra("ERROR", false))
        assertTrue(cancel.getStringExtra("ESIGN_ERROR_XML")!!.contains("errCode=\"E998\" errMsg=\"Cancel\""))

        // The capture activity is started directly with Aadhaar_No so that its own failure path
        // can be tested.
        val capture = Intent(RuntimeEnvironment.getApplication(), DBSFingerprintCaptureActivity::class.java)
            .putExtra("API_PARAMS", ApiParams().apply { xml = EsignTestSupport.requestXml("2"); environment = "UAT" })
            .putExtra("ASP_TXN", "TXN-1").putExtra("Aadhaar_No", "234567890124")
        val dbs = EsignTestSupport.start(capture)
        val rd = shadowOf(dbs).nextStartedActivityForResult
        // An RD result with code -999 and an ERROR_MESSAGE becomes error XML whose errMsg is that
        // message and whose txn is ASP_TXN.
        shadowOf(dbs).receiveResult(rd.intent, -999, Intent().putExtra("ERROR_MESSAGE", "Device not ready"))
        EsignTestSupport.awaitFinish(dbs)
        val error = shadowOf(dbs).resultIntent.getStringExtra("ESIGN_ERROR_XML")!!
        assertTrue(error, error.contains("txn=\"TXN-1\"") && error.contains("errMsg=\"Device not ready\""))
    }
}
