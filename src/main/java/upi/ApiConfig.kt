/*
 * Holds the values in process-wide state: the private setters leave the set functions as the only
 * way to change them. Each is empty until its setter runs, so readers must run after the setters.
 */
package upi

/**
 * Base URL, auth header and SDK version the UPI screens call the payments API with; filled by
 * TorvenorPaymentActivity before ApiClient builds the service.
 */
object ApiConfig {
    var baseUrl: String = ""
        private set
    var authHeader: String = ""
        private set
    var aarVersion: String = ""
        private set

    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    fun setAuthHeader(header: String) {
        authHeader = header
    }

    fun setAarVersion(version: String) {
        aarVersion = version
    }
}
