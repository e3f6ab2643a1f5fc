/*
 * Two service kinds; TorvenorConfig.upiServiceMode holds one or null.
 */
package `in`.torvenor.sdk.gateway.enums

import androidx.annotation.Keep

@Keep
enum class TorvenorService {
    MANDATE,
    REVERSE_PENNY_DROP
}
