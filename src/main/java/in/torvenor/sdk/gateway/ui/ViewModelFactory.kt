/*
 * Supplies a ViewModelProvider.Factory when invoked. It first resolves the lazy owner and returns
 * that owner's default factory if the owner implements HasDefaultViewModelProviderFactory and
 * gives a non-null one. Otherwise it uses the fragment's default factory.
 */
package `in`.torvenor.sdk.gateway.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

public class ViewModelFactory(private val fragment: Fragment, private val ownerLazy: Lazy<ViewModelStoreOwner>) :
    Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = this.ownerLazy.value;
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory;
        if (factoryOwner != null) {
            val defaultViewModelProviderFactory = factoryOwner
                .defaultViewModelProviderFactory;
            if (defaultViewModelProviderFactory != null) {
                return defaultViewModelProviderFactory;
            }
        }
        // Reached when the owner lacks the interface or its factory check fails.
        return this.fragment.defaultViewModelProviderFactory;
    }
}
