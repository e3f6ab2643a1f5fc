/*
 * Callers branch on the two outcomes: success, which carries the raw response string, or failure,
 * which carries nothing.
 */
package app.sdk

/** The outcome of a config API call. */
sealed class ConfigResult

class ConfigSuccess(val payload: ConfigPayload) : ConfigResult()

class ConfigFailure : ConfigResult()

data class ConfigPayload(val responseData: String)
