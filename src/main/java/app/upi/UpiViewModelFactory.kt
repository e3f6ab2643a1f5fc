/*
 * Creates view models for a ViewModelProvider, giving the repository passed to the constructor to
 * UpiViewModel and ReversePennyDropViewModel; StatusViewModel is built with no arguments.
 */
package app.upi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.payment.UpiRepository
import app.upi.pennydrop.ReversePennyDropViewModel
import app.upi.status.StatusViewModel
import app.upi.ui.UpiViewModel

internal class UpiViewModelFactory(
        private val repository: UpiRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The branches are tried in order, so a request for a shared supertype such as ViewModel
        // itself gets a UpiViewModel; any other class throws IllegalArgumentException.
        return when {
            modelClass.isAssignableFrom(UpiViewModel::class.java) -> UpiViewModel(repository) as T
            modelClass.isAssignableFrom(StatusViewModel::class.java) ->
                    StatusViewModel() as T
            modelClass.isAssignableFrom(ReversePennyDropViewModel::class.java) ->
                    ReversePennyDropViewModel(repository) as T
            else -> throw IllegalArgumentException("ViewModel Not Found")
        }
    }
}
