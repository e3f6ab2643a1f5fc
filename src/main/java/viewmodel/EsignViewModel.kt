/*
 * Keeps eSign state across activity recreation: the pending request, whether a Face RD install is
 * awaited, and whether signing has started.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import model.SignRequest

/** State of an eSign module activity: the signing request and whether a Face RD install is awaited. */
class EsignViewModel : ViewModel() {
    var signData: SignRequest? = null
    /**
     * Changed only through setLoading and clear.
     */
    var awaitingInstall = false
    /** Set once the ESP activity is started, so a recreated activity waits for its result instead of starting another. */
    var signingLaunched = false

    fun request(): SignRequest? = signData

    fun setRequest(request: SignRequest) {
        signData = request
    }

    fun setLoading(loading: Boolean) {
        awaitingInstall = loading
    }

    /** Forgets the install wait; the null it returns is what a failure reports as its screen and state. */
    fun clear(): String? {
        // Only the install wait is reset; signData and signingLaunched keep their values.
        awaitingInstall = false
        return null
    }

    fun clearResult() {
        // Same as clear, with the null result dropped.
        clear()
    }
}
