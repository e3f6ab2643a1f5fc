/*
 * Forwards every TokenRepository call unchanged to the wrapped local repository. It adds
 * isRegistered, which reads the flag from that forwarded registration info, so its answer always
 * matches the local repository's.
 */
package app.token

import app.sdk.RegistrationInfo

internal class DelegatingTokenRepository(
    private val localRepository: TokenRepository
) : TokenRepository {

    override fun saveToken(token: String) {
        localRepository.saveToken(token)
    }

    override fun getRegistrationInfo(): RegistrationInfo {
        return localRepository.getRegistrationInfo()
    }

    override fun hasToken(): Boolean {
        return localRepository.hasToken()
    }

    override fun getToken(): String {
        return localRepository.getToken()
    }

    fun isRegistered(): Boolean {
        return getRegistrationInfo().isRegistered
    }
}
