/*
 * Always hands out OtpViewModel.factory as the view-model factory, whatever fragment or activity
 * asks for it.
 */
package `in`.torvenor.sdk.kyc.offline.ui

import androidx.lifecycle.ViewModelProvider
import viewmodel.OtpViewModel

internal object DefaultFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = OtpViewModel.factory
}
