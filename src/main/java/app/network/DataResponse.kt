/*
 * Holds a success flag, a body string that may be null, and an integer code.
 */
package app.network

data class DataResponse(val isSuccessful: Boolean, val data: String?, val code: Int)
