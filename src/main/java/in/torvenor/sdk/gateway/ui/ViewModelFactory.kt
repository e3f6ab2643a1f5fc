package `in`.torvenor.sdk.gateway.ui

import androidx.fragment.app.p_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.x0_2
import kotlin.jvm.internal.Lambda

/**
 * Prefers the owner's non-null default factory and falls back to the fragment's own default
 * factory.
 */
public class ViewModelFactory(private val fragment: p_2, private val ownerLazy: Lazy<x0_2>) :
    Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The owner is resolved only when a factory is requested, not when this lambda is built.
        val owner = androidx.fragment.app.x0_2.a(this.ownerLazy);
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory;
        if (factoryOwner != null) {
            val defaultViewModelProviderFactory = factoryOwner
                .getDefaultViewModelProviderFactory();
            if (defaultViewModelProviderFactory != null) {
                return defaultViewModelProviderFactory;
            }
        }
        return this.fragment.getDefaultViewModelProviderFactory();
    }
}
