/*
 * Seven module kinds; @Keep stops shrinkers removing or renaming them.
 */
package `in`.torvenor.sdk.gateway.enums

import androidx.annotation.Keep

@Keep
enum class ModuleType {
    ESIGN_MANDATE,
    ESIGN_OTP,
    ESIGN_BIOMETRICS,
    KYC_NATIVE,
    KYC_ML,
    UPI,
    KYC_OFFLINE
}
