package `in`.torvenor.sdk.gateway.interfaces

import android.content.Intent

import androidx.annotation.Keep

import host.HostActivity

import `in`.torvenor.sdk.gateway.enums.ModuleType

@Keep
interface FeatureRegistrationInterface {
    /**
     * Builds the Intent that launches this module from the given host activity.
     */
    fun getModuleIntent(activity: HostActivity): Intent
    fun getModuleType(): ModuleType
    fun getModuleVersions() : String
}
