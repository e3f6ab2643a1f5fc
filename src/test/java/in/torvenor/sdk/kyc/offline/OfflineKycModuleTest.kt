/*
 * Starts the offline KYC activity directly from an intent carrying an OKYC-mode config, with the
 * web page's side played through OkycModule. The tests check the result intent of a finished
 * download and that a later timeout does not move the screen. They also check that repeated OTP
 * requests and detached screens leave no stray work, and the broadcasts and header height as
 * screens change. Each test builds its own module and advances time with idleFor so that delayed
 * tasks run.
 */
package `in`.torvenor.sdk.kyc.offline

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import com.torvenor.kyc_offline.OfflineKycActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import java.io.File
import `in`.torvenor.sdk.kyc.offline.ui.OtpScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import viewmodel.OtpViewModel

@RunWith(RobolectricTestRunner::class)
class OfflineKycModuleTest {

    /**
     * The module gets only a config extra, whose service mode is OKYC.
     */
    private fun moduleIntent() = Intent(RuntimeEnvironment.getApplication(), OfflineKycActivity::class.java)
        .putExtra("config", TorvenorConfig().apply { serviceMode = TorvenorServiceMode.OKYC })

    @Test
    fun downloadReturnsShareCodeAndAadhaarFile() {
        // Two different Aadhaar and share-code pairs show that the returned code and file follow
        // the input rather than a fixed value.
        for ((aadhaar, code) in listOf("234123412346" to "5824", "987698769870" to "1357")) {
            val xml = "<OfflinePaperlessKyc referenceId=\"$aadhaar\"/>"
            val module = OkycModule(moduleIntent()).apply { runFlow(aadhaar, "Xy3kP", "482913", code, xml) }
            val shadow = shadowOf(module.activity)
            assertTrue(module.activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadow.resultCode)
            assertEquals("KYC_OFFLINE", shadow.resultIntent.getStringExtra("module"))
            // On success the bundle holds response_code 1001, share_code, and aadhaar_xml as a
            // file uri whose contents equal the downloaded text.
            val bundle = shadow.resultIntent.getBundleExtra("okycResponse")!!
            assertEquals(1001, bundle.getInt("response_code"))
            assertEquals(code, bundle.getString("share_code"))
            val uri = bundle.getParcelable("aadhaar_xml", Uri::class.java)!!
            assertEquals(xml, File(uri.path!!).readText())
        }
    }

    @Test
    fun theDownloadEndsTheShareCodeSubmitTimeout() {
        val module = OkycModule(moduleIntent()).apply { runFlow("234123412346", "Xy3kP", "482913", "5824", "<OfflinePaperlessKyc/>") }
        idleFor(21000)
        assertEquals(OkycScreen.SHARE_CODE, ViewModelProvider(module.activity, OtpViewModel.factory)[OtpViewModel::class.java].screen.get())
    }

    @Test
    fun anOtpRequestMadeAgainReplacesThePollsOfTheOneBefore() {
        val module = OkycModule(moduleIntent())
        repeat(2) { module.page.shouldInterceptRequest(pageRequest("https://tathya.uidai.gov.in/api/generateOTPForOAuth"), null) }
        // the page's observers are in place
        module.page.messageChange(null, null)
        idleFor(3000)
        assertNull(shadowOf(module.webView).lastEvaluatedJavascript)
        assertFalse(shadowOf(module.webView).lastLoadedUrl.contains("login-section__error"))
    }

    @Test
    fun aScreenWhoseViewIsGoneStopsMirroringThePage() {
        for (shareCode in listOf(false, true)) {
            val module = OkycModule(moduleIntent())
            module.enterAadhaar("234123412346", "Xy3kP")
            module.generateOtp()
            if (shareCode) module.offlineEkycChosen()
            val screen = module.screen
            val input = if (screen is OtpScreen) module.otpScreen().otpInput else module.shareCodeScreen().shareCodeInput
            screen.parentFragmentManager.beginTransaction().detach(screen).commitNow()
            input.isPressed = false
            idleFor(800)
            assertFalse(input.isPressed)
        }
    }

    @Test
    fun screenChangesAreBroadcastAndCompactShrinksTheHeader() {
        val module = OkycModule(moduleIntent())
        module.enterAadhaar("234123412346", "Xy3kP")
        module.generateOtp()
        module.offlineEkycChosen()
        val screens = shadowOf(module.activity.application).broadcastIntents
            .filter { it.action == "in.torvenor.sdk.gateway.event" }
            .map { it.getStringExtra("updateGatewayEvent")!! }
        assertTrue(screens.toString(), screens.any { it.contains("Okyc Otp Screen") })
        assertTrue(screens.toString(), screens.any { it.contains("Okyc Share code Screen") })

        val header = module.container.getBinding()!!.topBar
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        assertEquals((screenHeight * 0.2).toInt(), header.layoutParams.height)
        ViewModelProvider(module.activity, OtpViewModel.factory)[OtpViewModel::class.java].isCompact.set(true)
        idle()
        assertEquals((screenHeight * 0.15).toInt(), header.layoutParams.height)
    }
}
