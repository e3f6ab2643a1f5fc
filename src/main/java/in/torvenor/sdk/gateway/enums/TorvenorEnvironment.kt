/*
 * Three environments, kept through shrinking by @Keep; TorvenorConfig defaults to PRODUCTION.
 */
package `in`.torvenor.sdk.gateway.enums

import androidx.annotation.Keep

@Keep
enum class TorvenorEnvironment {
    SANDBOX,
    PRODUCTION,
    DEVELOPMENT
}
