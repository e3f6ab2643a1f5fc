/*
 * Supplies view-model creation extras, using the given function's result when it is non-null and
 * otherwise the hosting activity's defaults.
 */
package `in`.torvenor.sdk.kyc.offline.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProducer(
    private val function: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        return function?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
