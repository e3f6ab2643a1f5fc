/*
 * Like DataResponse, except that the text is a message that is never null.
 */
package app.network

data class MessageResponse(val isSuccessful: Boolean, val message: String, val code: Int)
