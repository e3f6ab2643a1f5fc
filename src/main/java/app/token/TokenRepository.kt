/*
 * Stores and reads the registration token behind an interface internal to the module.
 */
package app.token

import app.sdk.RegistrationInfo

internal interface TokenRepository {

    fun saveToken(token: String)

    fun getRegistrationInfo(): RegistrationInfo

    fun hasToken(): Boolean

    fun getToken(): String
}
