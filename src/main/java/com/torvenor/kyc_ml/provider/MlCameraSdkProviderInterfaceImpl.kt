/*
 * Registers the ML camera module with the gateway, answering with KYC_ML, a fixed version string
 * and a bare intent for MlCameraActivity. @Keep keeps the class through code shrinking.
 */
package com.torvenor.kyc_ml.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.torvenor.kyc_ml.MlCameraActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

@Keep
class MlCameraSdkProviderInterfaceImpl : FeatureRegistrationInterface {

    override fun getModuleType(): ModuleType {
        return ModuleType.KYC_ML
    }

    override fun getModuleVersions(): String {
        return "5.0.9"
    }

    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, MlCameraActivity::class.java)
    }
}
