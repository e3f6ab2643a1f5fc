/*
 * Generic over T, so the host chooses the state type; state may be null.
 */
package `in`.torvenor.sdk.gateway.model

import androidx.annotation.Keep

/**
 * Host callbacks for the toolbar's FAQ and close buttons, each with the workflow's last state.
 */
@Keep
interface AdditionalFunctionalInterfaces<T> {
    fun onFaqClick(state: T?)
    fun onCloseClick(state: T?)
}
