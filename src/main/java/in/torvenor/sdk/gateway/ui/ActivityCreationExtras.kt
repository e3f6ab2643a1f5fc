package `in`.torvenor.sdk.gateway.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras as ViewModelExtras

/**
 * Returns the extras given by [producer], or else the default view model
 * creation extras of this fragment's activity.
 */
fun Fragment.activityCreationExtras(producer: (() -> ViewModelExtras?)? = null): ViewModelExtras {
    // A null producer, or one returning null, falls back to the activity's extras.
    producer?.invoke()?.let { return it }
    return requireActivity().defaultViewModelCreationExtras
}
