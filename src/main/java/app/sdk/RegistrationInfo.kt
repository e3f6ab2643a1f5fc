/*
 * isRegistered records whether a token exists, and RegistrationData holds the token itself.
 */
package app.sdk

data class RegistrationInfo(val isRegistered: Boolean)

data class RegistrationData(val token: String)
