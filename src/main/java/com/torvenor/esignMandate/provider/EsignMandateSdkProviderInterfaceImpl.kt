/*
 * Registers the eSign mandate feature with the gateway SDK, reporting ModuleType.ESIGN_MANDATE and
 * a fixed version.
 */
package com.torvenor.esignMandate.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.torvenor.esignMandate.EsignMandateActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

@Keep
class EsignMandateSdkProviderInterfaceImpl : FeatureRegistrationInterface {
    /**
     * The intent has no extras, so the caller must add the extraInputs map that
     * EsignMandateActivity reads.
     */
    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, EsignMandateActivity::class.java)
    }

    override fun getModuleType(): ModuleType {
        return ModuleType.ESIGN_MANDATE
    }

    override fun getModuleVersions(): String {
        return "5.0.1"
    }

}
