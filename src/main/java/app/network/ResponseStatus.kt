/*
 * The defaults of -1 and an empty message apply when no error is given.
 */
package app.network

data class ResponseStatus(val isSuccessful: Boolean, val errorCode: Int = -1, val errorMessage: String = "")
