package `in`.torvenor.sdk.gateway.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import androidx.lifecycle.viewmodel.CreationExtras as ViewModelExtras

/**
 * Returns the producer's extras when it gives a non-null value. Otherwise it uses the owner's
 * default extras, or ViewModelExtras.Empty when the owner has none.
 */
public class CreationExtras(private val extrasProducer: (() -> ViewModelExtras?)?, private val ownerLazy: Lazy<ViewModelStoreOwner>) :
    Lambda<ViewModelExtras>(0), () -> ViewModelExtras {
    override fun invoke(): ViewModelExtras {
        val function = this.extrasProducer;
        if (function != null) {
            val extras = function.invoke();
            if (extras != null) {
                return extras;
            }
        }
        val owner = this.ownerLazy.value;
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory;
        return factoryOwner?.defaultViewModelCreationExtras ?: ViewModelExtras.Empty;
    }
}
