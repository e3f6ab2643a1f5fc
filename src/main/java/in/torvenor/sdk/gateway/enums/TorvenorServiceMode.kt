/*
 * Eight service modes; TorvenorConfig.serviceMode defaults to OTP.
 */
package `in`.torvenor.sdk.gateway.enums

import androidx.annotation.Keep

@Keep
enum class TorvenorServiceMode {
    OTP,
    FP,
    IRIS,
    FACE,
    OKYC,
    UPI,
    KYC,
    MANDATE
}
