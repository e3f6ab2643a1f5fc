/*
 * Exception carrying an optional TorvenorErrorCode and a message held in its own overriding
 * property, so message returns that value whichever superclass constructor ran. Constructors given
 * a code without explicit text copy the code's text; the others store the message exactly as
 * passed, null included.
 */
package `in`.torvenor.sdk.gateway.model

import androidx.annotation.Keep

import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode

@Keep
class TorvenorException : Exception {
    var errorCode: TorvenorErrorCode? = null
    override var message: String? = null

    constructor(errorCode: TorvenorErrorCode) : super() {
        this.errorCode = errorCode
        this.message = errorCode.message
    }

    constructor(errorCode: TorvenorErrorCode?, message: String?) {
        this.errorCode = errorCode
        this.message = message
    }

    constructor(message: String?) : super(message) {
        this.message = message
    }

    /**
     * super(cause) sets Throwable's own detail text from the cause, but the overridden message
     * still returns the code's text.
     */
    constructor(errorCode: TorvenorErrorCode, cause: Throwable?) : super(cause) {
        this.errorCode = errorCode
        this.message = errorCode.message
    }

    constructor(errorCode: TorvenorErrorCode?, cause: Throwable?, message: String?) : super(cause) {
        this.errorCode = errorCode
        this.message = message
    }
}
