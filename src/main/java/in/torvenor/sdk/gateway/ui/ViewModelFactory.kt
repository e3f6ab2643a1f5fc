package `in`.torvenor.sdk.gateway.ui

import androidx.fragment.app.Fragment as p_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner as x0_2
import kotlin.jvm.internal.Lambda

/**
 * Prefers the owner's non-null default factory and falls back to the fragment's own default
 * factory.
 */
public class ViewModelFactory(private val fragment: p_2, private val ownerLazy: Lazy<x0_2>) :
    Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner is resolved only when a factory is requested, not when this lambda is built.
        val owner = this.ownerLazy.value;
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory;
        if (factoryOwner != null) {
            val defaultViewModelProviderFactory = factoryOwner
                .defaultViewModelProviderFactory;
            if (defaultViewModelProviderFactory != null) {
                return defaultViewModelProviderFactory;
            }
        }
        return this.fragment.defaultViewModelProviderFactory;
    }
}
