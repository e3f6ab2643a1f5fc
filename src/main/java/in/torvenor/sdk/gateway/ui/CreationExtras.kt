package `in`.torvenor.sdk.gateway.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner as x0_2
import kotlin.jvm.internal.Lambda
import androidx.lifecycle.viewmodel.CreationExtras as a_2

/**
 * Returns the producer's extras when it gives a non-null value. Otherwise it uses the owner's
 * default extras, or a_2.Empty when the owner has none.
 */
public class CreationExtras(private val extrasProducer: (() -> a_2?)?, private val ownerLazy: Lazy<x0_2>) :
    Lambda<a_2>(0), () -> a_2 {
    override fun invoke(): a_2 {
        val function = this.extrasProducer;
        if (function != null) {
            val invoke = function.invoke();
            if (invoke != null) {
                return invoke;
            }
        }
        val owner = this.ownerLazy.value;
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory;
        return factoryOwner?.defaultViewModelCreationExtras ?: a_2.Empty;
    }
}
