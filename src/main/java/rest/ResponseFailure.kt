/*
 * A serializable failed call result that holds an error code and a message.
 */
package rest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.internal.rest.ResponseFailure")
internal class ResponseFailure(val errorCode: Int, val errorMessage: String) : Response
