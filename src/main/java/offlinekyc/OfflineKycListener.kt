/*
 * Declares the callbacks the native offline KYC screens send to their page driver: form
 * submissions, OTP resend and captcha retry requests, and requests to focus a field.
 */
package offlinekyc

/**
 * What the native offline KYC screens ask of the page driver behind them.
 */
interface OfflineKycListener {
    fun onCredentialsSubmitted(aadhaar: String, captcha: String)
    fun onLoginSubmitted()
    fun onOtpSubmitted(otp: String)
    fun onResendOtpRequested()
    fun onAadhaarFocusRequested()
    fun onOtpFocusRequested()
    fun onCaptchaFocusRequested()
    fun onCaptchaRetryRequested()
    fun onShareCodeFocusRequested()
}
