/*
 * Helpers shared by the offline KYC tests: looper control, a page request, a captcha image and
 * OkycModule, which builds the module activity and reaches its views through the fragment tree.
 * The web page's side is played by calling the JavaScript interface the module registered on its
 * WebView and the WebView's download listener. runFlow chains these steps into the full Aadhaar,
 * OTP, share-code and download walk. Each step drains the main looper so the page's calls reach
 * the native screens before they are read.
 */
package `in`.torvenor.sdk.kyc.offline

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.net.Uri
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.kyc.OfflineKycFragment
import app.ui.kyc.KycInputBinding
import app.ui.kyc.OtpBinding
import app.ui.kyc.ResendOtpBinding
import com.torvenor.kyc_offline.OfflineKycActivity
import `in`.torvenor.sdk.kyc.offline.ui.OfflineKycWebView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue

/**
 * Runs only main-looper tasks already due; timed work needs idleFor.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Advances the looper clock by millis and runs every task that falls due within that span.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** A captcha image as the UIDAI page serves it: a JPEG data URL. */
fun captchaDataUrl(): String {
    val out = ByteArrayOutputStream()
    // A blank 120 by 40 RGB image encoded as JPEG; NO_WRAP keeps the Base64 free of line breaks
    // inside the data URL.
    ImageIO.write(BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "jpg", out)
    return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

/** A request of the page, as its WebView reports it. */
fun pageRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "POST"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Runs the KYC_OFFLINE module from its intent. The UIDAI site's side is played by calling the
 * UIDAIListener interface the module registered and the download listener of its WebView.
 */
class OkycModule(intent: Intent) {
    /**
     * setup takes the activity through to resumed. controller is declared before init, so it
     * already exists when init drains the looper and lets posted fragment work finish.
     */
    val controller: ActivityController<OfflineKycActivity> =
        Robolectric.buildActivity(OfflineKycActivity::class.java, intent).setup()
    val activity: OfflineKycActivity get() = controller.get()

    init {
        idle()
    }

    /**
     * The activity's first fragment is the NavHostFragment, and its first child is the container.
     * The getters re-read the tree on each call, so they follow screen changes.
     */
    val container: OfflineKycFragment
        get() = (activity.supportFragmentManager.fragments.first() as NavHostFragment)
            .childFragmentManager.fragments.first() as OfflineKycFragment

    /**
     * The WebView fragment sits in the container's secondaryContainer; binding!! fails once that
     * fragment's view is destroyed.
     */
    val webView: WebView
        get() = (container.childFragmentManager.findFragmentById(com.torvenor.sdk.R.id.secondaryContainer) as OfflineKycWebView)
            .binding!!.webView

    /** The page's side of the bridge. */
    internal val page: OfflineKycWebView get() = shadowOf(webView).getJavascriptInterface("UIDAIListener") as OfflineKycWebView

    /**
     * The current screen is the first child of the NavHostFragment inside the container's
     * fragmentContainer.
     */
    val screen: Fragment
        get() = container.getBinding()!!.fragmentContainer.getFragment<NavHostFragment>().childFragmentManager.fragments.first()

    /**
     * Each getter casts the current screen's binding, so calling the getter for a screen that is
     * not shown fails with a cast error.
     */
    fun aadhaarScreen(): KycInputBinding = DataBindingUtil.getBinding(screen.requireView())!!
    fun otpScreen(): OtpBinding = DataBindingUtil.getBinding(screen.requireView())!!
    fun shareCodeScreen(): ResendOtpBinding = DataBindingUtil.getBinding(screen.requireView())!!

    /** The page shows a captcha, the user's Aadhaar number and captcha text reach the native screen. */
    fun enterAadhaar(aadhaar: String, captcha: String) {
        page.setCaptcha(captchaDataUrl())
        page.aadhaarNumber(aadhaar)
        page.captchaNumber(captcha)
        idle()
    }

    fun generateOtp() {
        // This message is the one the module is expected to treat as the OTP having been sent;
        // runFlow reads the OTP screen right after it.
        page.messageChange(null, "Successfully Generated One Time Password (OTP)")
        idle()
    }

    fun offlineEkycChosen() {
        page.buttonClicked("offline ekyc")
        idle()
    }

    /** Back: the page driver asks first; the user's cancel there ends the module. */
    fun cancelByBack() {
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
    }

    /** The page's download of the Aadhaar offline eKYC file. */
    fun download(content: String) {
        // The file arrives as a Base64 text data URL with an attachment disposition, and its size
        // is the content's character count, which equals its byte count for ASCII text.
        shadowOf(webView).downloadListener.onDownloadStart(
            "data:text/plain;base64," + Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP),
            "", "attachment", "text/plain", content.length.toLong()
        )
        idle()
    }
}

/**
 * Walks the three screens as a user would, with the page answering, up to the file download.
 * A short OTP or share code keeps the screen's submit off.
 */
fun OkycModule.runFlow(aadhaar: String, captcha: String, otp: String, shareCode: String, xml: String) {
    // Aadhaar step: once the page's values arrive, submit must be enabled. After a second of
    // looper time, the WebView's last loaded URL must name form-section__button.
    val module = this
    module.enterAadhaar(aadhaar, captcha)
    val aadhaarScreen = module.aadhaarScreen()
    assertEquals(aadhaar, aadhaarScreen.aadhaarInput.text.toString())
    assertTrue(aadhaarScreen.submitButton.isEnabled)
    aadhaarScreen.submitButton.performClick()
    idleFor(1000)
    assertTrue(shadowOf(module.webView).lastLoadedUrl.contains("form-section__button"))

    module.generateOtp()
    val otpScreen = module.otpScreen()
    // OTP step: the OTP one digit short leaves submit off and the full OTP turns it on; for
    // example 482913 is first sent as 48291.
    module.page.getOtp(otp.dropLast(1))
    idle()
    assertFalse(otpScreen.submitButton.isEnabled)
    module.page.getOtp(otp)
    idle()
    assertTrue(otpScreen.submitButton.isEnabled)
    otpScreen.submitButton.performClick()
    idleFor(1000)
    // After the OTP submit and a second of looper time, the last loaded URL must name this page
    // element.
    assertTrue(shadowOf(module.webView).lastLoadedUrl.contains("button_btn__A84dV"))

    module.offlineEkycChosen()
    val codeScreen = module.shareCodeScreen()
    // Share-code step: the first three characters, such as 582 of 5824, keep submit off, and the
    // full code enables it. After submit, the progress indicator must show while the download is
    // awaited.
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
}

