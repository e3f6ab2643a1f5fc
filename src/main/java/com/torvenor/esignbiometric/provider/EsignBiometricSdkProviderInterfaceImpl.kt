/*
 * Registers the biometric eSign module with the gateway, which asks it for its module type, a
 * fixed version string and an intent that opens EsignBiometricActivity. The intent built here
 * carries no extras, so whoever starts it must add them. @Keep holds the class through code
 * shrinking.
 */
package com.torvenor.esignbiometric.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.torvenor.esignbiometric.EsignBiometricActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

@Keep
class EsignBiometricSdkProviderInterfaceImpl : FeatureRegistrationInterface {
    /**
     * EsignBiometricActivity expects an "extraInputs" HashMap with the signing request (txnId, docId,
     * xml, aadhaarId, sign, seedDocId, provider) and environment, identifier and serviceMode.
     */
    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, EsignBiometricActivity::class.java)
    }

    override fun getModuleType(): ModuleType {
        return ModuleType.ESIGN_BIOMETRICS
    }

    override fun getModuleVersions(): String {
        return "5.0.1"
    }
}
