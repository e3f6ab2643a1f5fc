/*
 * Each constant names one native screen; a when over them can be exhaustive.
 */
package `in`.torvenor.sdk.kyc.offline

/**
 * The native screen the offline KYC flow shows in front of the UIDAI page.
 */
enum class OkycScreen {
    AADHAAR,
    OTP,
    SHARE_CODE
}
