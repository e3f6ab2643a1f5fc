/*
 * An exception that carries only a message, with no cause.
 */
package exception

class InvalidRequestException(message: String) : Exception(message)
