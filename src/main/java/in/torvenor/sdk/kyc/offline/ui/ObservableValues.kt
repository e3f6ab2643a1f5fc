/*
 * Gives ObservableField, ObservableBoolean and ObservableInt a read-write value property that
 * forwards to get and set, so writes still notify bound views when the value changes.
 */
package `in`.torvenor.sdk.kyc.offline.ui

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

// The page driver reads and writes the shared observables through value.
internal var <T> ObservableField<T>.value: T?
    get() = get()
    set(value) = set(value)

internal var ObservableBoolean.value: Boolean
    get() = get()
    set(value) = set(value)

internal var ObservableInt.value: Int
    get() = get()
    set(value) = set(value)
