/*
 * Callback that hands back an OKycResponse through one method for success and one for failure.
 */
package `in`.torvenor.sdk.kyc.offline

import androidx.annotation.Keep
import `in`.torvenor.sdk.kyc.offline.model.OKycResponse

@Keep
interface OKycResponseListener {

    fun onOKycSuccess(okycResponse: OKycResponse)
    fun onOKycFailure(okycResponse: OKycResponse)
}
