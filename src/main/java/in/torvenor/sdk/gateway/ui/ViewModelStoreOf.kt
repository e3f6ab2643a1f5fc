/*
 * Reads the lazy owner's value and returns its view model store.
 */
package `in`.torvenor.sdk.gateway.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal fun viewModelStoreOf(owner: Lazy<ViewModelStoreOwner>): ViewModelStore =
    owner.value.viewModelStore
