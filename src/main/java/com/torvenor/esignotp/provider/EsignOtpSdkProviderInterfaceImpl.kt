/*
 * Registers the OTP eSign module with the gateway: it reports ESIGN_OTP, a fixed version string
 * and an intent for EsignOtpActivity. Since the intent is built without extras, the starter must
 * add the inputs. @Keep preserves the class through code shrinking.
 */
package com.torvenor.esignotp.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.torvenor.esignotp.EsignOtpActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

@Keep
class EsignOtpSdkProviderInterfaceImpl : FeatureRegistrationInterface {
    /**
     * EsignOtpActivity expects an "extraInputs" HashMap with the signing request (txnId, docId,
     * xml, aadhaarId, sign, seedDocId, provider) and environment, identifier and serviceMode.
     */
    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, EsignOtpActivity::class.java)
    }

    override fun getModuleType(): ModuleType {
        return ModuleType.ESIGN_OTP
    }

    override fun getModuleVersions(): String {
        return "5.0.1"
    }
}
