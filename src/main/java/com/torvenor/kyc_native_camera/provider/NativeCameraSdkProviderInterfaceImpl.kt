/*
 * Registers the native camera module with the gateway: it reports KYC_NATIVE and a fixed version
 * string, and builds an intent for NativeCameraActivity with no extras of its own. @Keep keeps the
 * class through code shrinking.
 */
package com.torvenor.kyc_native_camera.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.torvenor.kyc_native_camera.NativeCameraActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

@Keep
class NativeCameraSdkProviderInterfaceImpl : FeatureRegistrationInterface {
    /**
     * The gateway adds the cameraObject, acceptType, captureEnabled and configTheme extras that
     * NativeCameraActivity reads.
     */
    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, NativeCameraActivity::class.java)
    }

    override fun getModuleType(): ModuleType {
        return ModuleType.KYC_NATIVE
    }

    override fun getModuleVersions(): String {
        return "5.0.1"
    }
}
