/*
 * Mutable, Java-serializable settings holder whose defaults are PRODUCTION, OTP mode, linkApproach
 * true and an empty additionalData map. Serializing it succeeds only when theme and otherParams
 * are null or of Serializable types, since every non-transient field is written.
 */
package `in`.torvenor.sdk.gateway.model

import androidx.annotation.Keep

import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorService
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode

import java.io.Serializable

@Keep
class TorvenorConfig : Serializable {
    var gToken: String? = null
    var environment: TorvenorEnvironment = TorvenorEnvironment.PRODUCTION
    var logo: String? = null
    var theme: TorvenorTheme? = null
    var closeButton: Int? = null
    var faqButton: Int? = null
    var serviceMode: TorvenorServiceMode = TorvenorServiceMode.OTP
    var requestId: String? = null
    var userIdentifier: String? = null
    var clientId: String? = null
    var clientSecret: String? = null
    var linkApproach: Boolean = true
    var otherParams: OtherParams? = null
    var additionalData: HashMap<String, String> = hashMapOf()
    var upiServiceMode: TorvenorService? = null
    var aarVersion: String? = null
}
