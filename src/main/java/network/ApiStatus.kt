package network

import androidx.annotation.Keep

/**
 * State of a UPI request as the screens and bindings follow it.
 */
@Keep
enum class ApiStatus { INIT, STARTED, PARTIAL, RETURNED, LOADING, SUCCESS, ERROR }
