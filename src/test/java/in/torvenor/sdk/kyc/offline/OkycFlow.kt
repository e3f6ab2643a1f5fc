package `in`.torvenor.sdk.kyc.offline

import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.webkit.WebView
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

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** A captcha image as the UIDAI page serves it: a JPEG data URL. */
fun captchaDataUrl(): String {
    val out = ByteArrayOutputStream()
    ImageIO.write(BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "jpg", out)
    return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

/**
 * Runs the KYC_OFFLINE module from its intent. The UIDAI site's side is played by calling the
 * UIDAIListener interface the module registered and the download listener of its WebView.
 */
class OkycModule(intent: Intent) {
    val controller: ActivityController<OfflineKycActivity> =
        Robolectric.buildActivity(OfflineKycActivity::class.java, intent).setup()
    val activity: OfflineKycActivity get() = controller.get()

    init {
        idle()
    }

    val container: OfflineKycFragment
        get() = (activity.supportFragmentManager.fragments.first() as NavHostFragment)
            .childFragmentManager.fragments.first() as OfflineKycFragment

    val webView: WebView
        get() = (container.childFragmentManager.findFragmentById(com.torvenor.sdk.R.id.secondaryContainer) as OfflineKycWebView)
            .binding!!.webView

    /** The page's side of the bridge. */
    internal val page: OfflineKycWebView get() = shadowOf(webView).getJavascriptInterface("UIDAIListener") as OfflineKycWebView

    val screen: Fragment
        get() = container.getBinding()!!.fragmentContainer.getFragment<NavHostFragment>().childFragmentManager.fragments.first()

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
        page.messageChange(null, "Successfully Generated One Time Password (OTP)")
        idle()
    }

    fun offlineEkycChosen() {
        page.buttonClicked("offline ekyc")
        idle()
    }

    /** The page's download of the Aadhaar offline eKYC file. */
    fun download(content: String) {
        shadowOf(webView).downloadListener.onDownloadStart(
            "data:text/plain;base64," + Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP),
            "", "attachment", "text/plain", content.length.toLong()
        )
        idle()
    }
}
