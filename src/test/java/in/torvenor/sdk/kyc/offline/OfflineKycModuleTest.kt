package `in`.torvenor.sdk.kyc.offline

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.torvenor.kyc_offline.OfflineKycActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OfflineKycModuleTest {

    private fun moduleIntent() = Intent(RuntimeEnvironment.getApplication(), OfflineKycActivity::class.java)
        .putExtra("config", TorvenorConfig().apply { serviceMode = TorvenorServiceMode.OKYC })

    private fun runFlow(aadhaar: String, captcha: String, otp: String, shareCode: String, xml: String): OkycModule {
        val module = OkycModule(moduleIntent())
        module.enterAadhaar(aadhaar, captcha)
        val aadhaarScreen = module.aadhaarScreen()
        assertEquals(aadhaar, aadhaarScreen.nameInput.text.toString())
        assertTrue(aadhaarScreen.submitButton.isEnabled)
        aadhaarScreen.submitButton.performClick()
        idleFor(1000)
        assertTrue(shadowOf(module.webView).lastLoadedUrl.contains("form-section__button"))

        module.generateOtp()
        val otpScreen = module.otpScreen()
        module.page.getOtp(otp.dropLast(1))
        idle()
        assertFalse(otpScreen.submitButton.isEnabled)
        module.page.getOtp(otp)
        idle()
        assertTrue(otpScreen.submitButton.isEnabled)
        otpScreen.submitButton.performClick()
        idleFor(1000)
        assertTrue(shadowOf(module.webView).lastLoadedUrl.contains("button_btn__A84dV"))

        module.offlineEkycChosen()
        val codeScreen = module.shareCodeScreen()
        module.page.shareCode(shareCode.take(3))
        idle()
        assertFalse(codeScreen.submitButton.isEnabled)
        module.page.shareCode(shareCode)
        idle()
        assertTrue(codeScreen.submitButton.isEnabled)
        codeScreen.submitButton.performClick()
        idle()
        assertEquals(View.VISIBLE, codeScreen.progressIndicator.visibility)

        module.download(xml)
        return module
    }

    @Test
    fun downloadReturnsShareCodeAndAadhaarFile() {
        for ((aadhaar, code) in listOf("234123412346" to "5824", "987698769870" to "1357")) {
            val xml = "<OfflinePaperlessKyc referenceId=\"$aadhaar\"/>"
            val module = runFlow(aadhaar, "Xy3kP", "482913", code, xml)
            val shadow = shadowOf(module.activity)
            assertTrue(module.activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadow.resultCode)
            assertEquals("KYC_OFFLINE", shadow.resultIntent.getStringExtra("module"))
            val bundle = shadow.resultIntent.getBundleExtra("okycResponse")!!
            assertEquals(1001, bundle.getInt("response_code"))
            assertEquals(code, bundle.getString("share_code"))
            val uri = bundle.getParcelable("aadhaar_xml", Uri::class.java)!!
            assertEquals(xml, File(uri.path!!).readText())
        }
    }

    @Test
    fun screenChangesAreBroadcast() {
        val module = OkycModule(moduleIntent())
        module.enterAadhaar("234123412346", "Xy3kP")
        module.generateOtp()
        module.offlineEkycChosen()
        val screens = shadowOf(module.activity.application).broadcastIntents
            .filter { it.action == "in.torvenor.sdk.gateway.event" }
            .map { it.getStringExtra("updateGatewayEvent")!! }
        assertTrue(screens.toString(), screens.any { it.contains("Okyc Otp Screen") })
        assertTrue(screens.toString(), screens.any { it.contains("Okyc Share code Screen") })
    }

    @Test
    fun backPressCancels() {
        val module = OkycModule(moduleIntent())
        // The page driver asks first; once the user cancels there, back leaves the module.
        module.activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        module.activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val shadow = shadowOf(module.activity)
        assertTrue(module.activity.isFinishing)
        val bundle: Bundle = shadow.resultIntent.getBundleExtra("okycResponse")!!
        assertEquals(1010, bundle.getInt("response_code"))
        assertEquals("User cancelled by back press", bundle.getString("message"))
    }
}
