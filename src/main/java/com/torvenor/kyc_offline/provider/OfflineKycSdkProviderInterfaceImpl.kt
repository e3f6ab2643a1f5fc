/*
 * Registers the offline KYC module with the gateway: it reports KYC_OFFLINE and a fixed version
 * string, and returns a bare intent for OfflineKycActivity. @Keep preserves the class through code
 * shrinking.
 */
package com.torvenor.kyc_offline.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.torvenor.kyc_offline.OfflineKycActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

@Keep
class OfflineKycSdkProviderInterfaceImpl : FeatureRegistrationInterface {

    override fun getModuleType(): ModuleType {
        return ModuleType.KYC_OFFLINE
    }

    override fun getModuleVersions(): String {
        // The version the offline KYC session reports as aar_version.
        return "4.0.9"
    }

    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, OfflineKycActivity::class.java)
    }
}
