/*
 * Contract a module implements to give the Intent that launches it from an activity, its
 * ModuleType and a versions string.
 */
package `in`.torvenor.sdk.gateway.interfaces

import android.content.Intent

import androidx.annotation.Keep

import androidx.activity.ComponentActivity

import `in`.torvenor.sdk.gateway.enums.ModuleType

@Keep
interface FeatureRegistrationInterface {
    fun getModuleIntent(activity: ComponentActivity): Intent
    fun getModuleType(): ModuleType
    fun getModuleVersions() : String
}
