/*
 * Tests the RD service capture and info activities under Robolectric, with EsignTestSupport
 * registering apps for the RD intent actions each test needs. ECSBioCaptureActivity reads the
 * DEVICETYPE, BCOUNT, UIDAIENVIRONMENT and DEMOXML extras and builds a PID options XML. It then
 * starts the matching RD app for a result and returns its PID_DATA, or it ends with
 * ERROR_RESULT_CODE and an ERROR_MESSAGE. ECSBioInfoActivity asks each installed RD info service
 * in turn and returns their answers as JSON in DEVICE_INFOS. It fails when none is installed.
 */
package com.torletec.rdlibrary

import android.app.Activity
import android.content.Intent
import android.os.Looper
import esign.EsignTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RdServiceCaptureTest {

    /**
     * All extras are strings. The main looper is idled so the activity's start work has already
     * run before the caller inspects it, whether that work launched the RD app or finished with an
     * error.
     */
    private fun capture(vararg extras: Pair<String, String>): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ECSBioCaptureActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val capture = EsignTestSupport.start(intent)
        shadowOf(Looper.getMainLooper()).idle()
        return capture
    }

    @Test
    fun fingerCaptureSendsPidOptionsAndReturnsThePidData() {
        EsignTestSupport.installApp("com.example.rd.finger", "in.gov.uidai.rdservice.fp.CAPTURE")
        val activity = capture("DEVICETYPE" to "F", "BCOUNT" to "2", "UIDAIENVIRONMENT" to "PP")
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        val options = request.intent.getStringExtra("PID_OPTIONS")!!
        // BCOUNT becomes fCount and UIDAIENVIRONMENT becomes env in the options.
        assertTrue(options, options.contains("fCount=\"2\"") && options.contains("env=\"PP\""))
        // Only the shape of wadh is checked here, not its value.
        assertTrue(options, Regex("wadh=\"[A-Za-z0-9+/=]{44}\"").containsMatchIn(options))
        // Without DEMOXML, CustOpts and Demo are still emitted, as empty elements.
        assertTrue(options, options.contains("<CustOpts></CustOpts>") && options.contains("<Demo></Demo>"))
        EsignTestSupport.step(activity)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val pid = shadowOf(activity).resultIntent.getStringExtra("PID_DATA")!!
        assertTrue(pid, pid.contains("errCode=\"0\"") && pid.contains("fCount=\"2\"") && pid.contains("mi=\"FMR\""))
    }

    @Test
    fun faceCaptureWithoutFaceRdAppEndsWithAnError() {
        // No app handles the face capture action, so the activity finishes at once with
        // ERROR_RESULT_CODE.
        val activity = capture("DEVICETYPE" to "FACE")
        assertTrue(activity.isFinishing)
        assertEquals(ECSBioCaptureActivity.ERROR_RESULT_CODE, shadowOf(activity).resultCode)
    }

    @Test
    fun faceCaptureReadsTheResponseExtra() {
        EsignTestSupport.installApp("com.example.rd.face", "in.gov.uidai.rdservice.face.CAPTURE")
        val activity = capture("DEVICETYPE" to "FACE")
        // Face capture passes its options in the request extra rather than PID_OPTIONS, with
        // pCount 1 and a txnId custom option.
        val options = shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("request")!!
        assertTrue(options, options.contains("pCount=\"1\"") && options.contains("name=\"txnId\""))
        EsignTestSupport.step(activity)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getStringExtra("PID_DATA")!!.contains("mi=\"FID\""))
    }

    @Test
    fun rdServiceErrorAndInvalidDemographicsAreReported() {
        EsignTestSupport.installApp("com.example.rd.finger", "in.gov.uidai.rdservice.fp.CAPTURE")
        val activity = capture("DEVICETYPE" to "F")
        val request = shadowOf(activity).nextStartedActivityForResult
        // A RESULT_OK answer whose PID_DATA has a nonzero errCode is still treated as an error,
        // and errInfo becomes ERROR_MESSAGE.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(
            "PID_DATA", "<PidData><Resp errCode=\"710\" errInfo=\"Finger not placed\"/></PidData>"))
        assertEquals(ECSBioCaptureActivity.ERROR_RESULT_CODE, shadowOf(activity).resultCode)
        assertEquals("Finger not placed", shadowOf(activity).resultIntent.getStringExtra("ERROR_MESSAGE"))

        // DEMOXML that does not parse ends the capture with a fixed message.
        val demo = capture("DEVICETYPE" to "F", "DEMOXML" to "<Demo><Pi name=")
        assertEquals("Invalid Demographic XML specified", shadowOf(demo).resultIntent.getStringExtra("ERROR_MESSAGE"))
    }

    @Test
    fun deviceInfoListsEveryInstalledRdService() {
        EsignTestSupport.installApp("com.example.rd.finger", "in.gov.uidai.rdservice.fp.INFO")
        EsignTestSupport.installApp("com.example.rd.iris", "in.gov.uidai.rdservice.iris.INFO")
        val activity = EsignTestSupport.start(Intent(RuntimeEnvironment.getApplication(), ECSBioInfoActivity::class.java))
        // With two info services installed, the first step leaves the activity still waiting for
        // the second.
        EsignTestSupport.step(activity)
        assertTrue(!activity.isFinishing)
        EsignTestSupport.step(activity)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val infos = shadowOf(activity).resultIntent.getStringExtra("DEVICE_INFOS")!!
        // Both services appear in the JSON, and the iris service reports type IIR.
        assertTrue(infos, infos.contains("\"name\":\"Stand-in fp RD service\"") && infos.contains("\"type\":\"IIR\""))
    }

    @Test
    fun deviceInfoWithoutRdServicesIsAnError() {
        val activity = EsignTestSupport.start(Intent(RuntimeEnvironment.getApplication(), ECSBioInfoActivity::class.java))
        // With no RD info app installed, the activity ends with ERROR_RESULT_CODE straight away.
        assertEquals(ECSBioInfoActivity.ERROR_RESULT_CODE, shadowOf(activity).resultCode)
    }
}
