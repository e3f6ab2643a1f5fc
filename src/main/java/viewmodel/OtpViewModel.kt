/*
 * Holds the offline KYC screens' observable state and passes their user actions to one listener.
 * Data-binding layouts read and write the Observable fields directly, while button and focus
 * handlers call the on* and submit methods. Each method forwards to the listener with the current
 * field values. The listener is set after construction through setListener, and until then every
 * action, including the controller's captcha retry, does nothing. The companion factory builds the
 * instance that ViewModelProvider keeps for the activity, so every screen sees the same fields.
 */
package viewmodel

import android.graphics.Bitmap
import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import controller.KycController
import `in`.torvenor.sdk.kyc.offline.OkycScreen
import offlinekyc.OfflineKycListener

/**
 * State of the offline KYC screens, shared at activity scope by the container, its three screens
 * and the page driver. The page's field values are mirrored here, and the screens' actions are
 * handed to the page driver set as listener.
 */
class OtpViewModel : ViewModel() {
    /**
     * Null until setListener runs; every forwarding call uses ?. so early actions are dropped.
     */
    private var listener: OfflineKycListener? = null

    /**
     * Starts on the AADHAAR screen until a caller sets another.
     */
    val screen = ObservableField(OkycScreen.AADHAAR)
    val title = ObservableField<String>()
    val statusMessage = ObservableField<String>()
    val mainMessage = ObservableField<String>()
    val otpMessage = ObservableField<String>()

    val aadhaarNumber = ObservableField<String>()
    val aadhaarError = ObservableField<String>()
    val captchaText = ObservableField<String>()
    val captchaError = ObservableField<String>()
    val captchaImage = ObservableField<Bitmap>()
    val otp = ObservableField<String>()
    /**
     * Begins at 60; the listener side counts it down.
     */
    val resendCountdown = ObservableInt(60)
    val shareCode = ObservableField<String>()
    val selectedResult = ObservableField<Bundle>()

    val loading = ObservableBoolean()
    val otpLoading = ObservableBoolean()
    val otpPolling = ObservableBoolean()
    val loginInProgress = ObservableBoolean()
    val offlineStarted = ObservableBoolean()
    val captchaLoaded = ObservableBoolean()
    val isCompact = ObservableBoolean()
    val isVerifying = ObservableBoolean()
    val isResendAllowed = ObservableBoolean()
    val isOtpSent = ObservableBoolean()
    /**
     * Private, with only the getters below, so callers change their values through the returned
     * objects but cannot replace them.
     */
    private val aadhaarFieldActive = ObservableBoolean()
    private val captchaFieldActive = ObservableBoolean()

    /**
     * The lambda reads listener when it runs, so a listener set later still gets captcha retries.
     */
    val controller = KycController { listener?.onCaptchaRetryRequested() }

    fun setListener(listener: OfflineKycListener) {
        this.listener = listener
    }

    fun aadhaarFieldActive() = aadhaarFieldActive

    fun captchaFieldActive() = captchaFieldActive

    fun onAadhaarFieldSelected() {
        listener?.onAadhaarFocusRequested()
    }

    fun onCaptchaFieldSelected() {
        listener?.onCaptchaFocusRequested()
    }

    fun onOtpScreenActive() {
        listener?.onOtpFocusRequested()
    }

    fun onShareCodeScreenActive() {
        listener?.onShareCodeFocusRequested()
    }

    fun onSubmit() {
        // Blank fields are sent as empty strings, leaving validation to the listener.
        listener?.onCredentialsSubmitted(aadhaarNumber.get() ?: "", captchaText.get() ?: "")
    }

    fun verifyOtp() {
        listener?.onOtpSubmitted(otp.get() ?: "")
    }

    fun resendOtp() {
        listener?.onResendOtpRequested()
    }

    fun submitCode() {
        listener?.onLoginSubmitted()
    }

    companion object {
        /**
         * Needed because ViewModelProvider cannot build this class without a factory in every
         * setup; this one just calls the constructor.
         */
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { OtpViewModel() }
        }
    }
}
