/*
 * All values sit in a preferences file named after the instance id, so instances with different
 * ids keep separate values. getRegistrationData, hasToken and getRegistrationInfo all read the
 * registration_id key, while saveValue writes any key, so only a save under that key sets the
 * token. A missing key reads as an empty token, and hasToken is then false.
 */
package app.registration

import android.content.Context
import android.content.SharedPreferences
import app.sdk.RegistrationData
import app.sdk.RegistrationInfo
import model.SdkInstance

/** Registration values in shared preferences of their own for each SDK instance. */
internal object RegistrationHelper {

    private const val KEY_REGISTRATION_ID = "registration_id"

    fun saveValue(context: Context, sdkInstance: SdkInstance, key: String, value: String) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read that follows sees the new value.
        preferences(context, sdkInstance).edit().putString(key, value).apply()
    }

    fun getRegistrationData(context: Context, sdkInstance: SdkInstance): RegistrationData {
        return RegistrationData(preferences(context, sdkInstance).getString(KEY_REGISTRATION_ID, null).orEmpty())
    }

    fun hasToken(context: Context, sdkInstance: SdkInstance): Boolean {
        return getRegistrationData(context, sdkInstance).token.isNotEmpty()
    }

    fun getRegistrationInfo(context: Context, sdkInstance: SdkInstance): RegistrationInfo {
        return RegistrationInfo(hasToken(context, sdkInstance))
    }

    private fun preferences(context: Context, sdkInstance: SdkInstance): SharedPreferences {
        return context.getSharedPreferences(
            "registration_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE
        )
    }
}
