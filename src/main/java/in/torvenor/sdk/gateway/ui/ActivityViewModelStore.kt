package `in`.torvenor.sdk.gateway.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Returns the [ViewModelStore] of this fragment's activity.
 */
fun Fragment.activityViewModelStore(): ViewModelStore =
    requireActivity().viewModelStore
