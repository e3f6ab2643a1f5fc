/*
 * Base fragment whose OtpViewModel is scoped to the host activity and built by
 * OtpViewModel.factory, so fragments in one activity share the instance.
 */
package app.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import viewmodel.OtpViewModel

abstract class ViewModelFragment(contentLayoutId: Int) : Fragment(contentLayoutId) {

    protected val viewModel: OtpViewModel by activityViewModels(
        factoryProducer = {
            OtpViewModel.factory
        }
    )

    internal fun getViewModel() : OtpViewModel {
        return viewModel
    }
}
