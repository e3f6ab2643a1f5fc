/*
 * Registers the UPI module with the gateway SDK: it reports the UPI module type, a fixed version
 * string, and an intent that opens TorvenorPaymentActivity from the calling activity.
 */
package com.torvenor.digioupi.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

@Keep
class UpiSdkProviderInterfaceImpl : FeatureRegistrationInterface {

    override fun getModuleType(): ModuleType {
        return ModuleType.UPI
    }

    override fun getModuleVersions(): String {
        return "5.0.1"
    }

    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, TorvenorPaymentActivity::class.java)
    }
}
