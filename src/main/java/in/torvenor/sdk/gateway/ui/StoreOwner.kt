package `in`.torvenor.sdk.gateway.ui

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the store owner supplied by [ownerProducer].
 */
fun storeOwner(ownerProducer: () -> ViewModelStoreOwner): ViewModelStoreOwner = ownerProducer()
