/*
 * Implements TokenRepository by passing each call to RegistrationHelper with the held context and
 * SDK instance. saveToken writes the token under the key registration_id, and getToken returns the
 * token field of the registration data that RegistrationHelper returns.
 */
package app.token

import android.content.Context
import app.registration.RegistrationHelper
import app.sdk.RegistrationInfo
import model.SdkInstance

internal class SharedPrefTokenRepository(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : TokenRepository {

    override fun saveToken(token: String) {
        RegistrationHelper.saveValue(context, sdkInstance, "registration_id", token)
    }

    override fun getRegistrationInfo(): RegistrationInfo {
        return RegistrationHelper.getRegistrationInfo(context, sdkInstance)
    }

    override fun hasToken(): Boolean {
        return RegistrationHelper.hasToken(context, sdkInstance)
    }

    override fun getToken(): String {
        return RegistrationHelper.getRegistrationData(context, sdkInstance).token
    }
}
