package `in`.torvenor.sdk.kyc.offline.ui

import android.webkit.ValueCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * A [ValueCallback] that resumes a [Continuation] with the parsed boolean result.
 */
internal class BooleanValueCallback(
    private val continuation: Continuation<Boolean>
) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        // A null result counts as false; toBoolean gives true only for "true", ignoring case.
        continuation.resume((value ?: "false").toBoolean())
    }
}
