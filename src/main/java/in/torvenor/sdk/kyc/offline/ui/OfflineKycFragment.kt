/*
 * Hosts the offline KYC flow. On creation it resets the shared OtpViewModel state. It then swaps a
 * nested navigation host between the Aadhaar, OTP and share-code destinations whenever the view
 * model's screen changes, and resizes the top bar when compact mode toggles. Both view models are
 * activity-scoped, so the nested destinations read and write the same state. A result posted under
 * "offline_ekyc_result" is forwarded under a key chosen by service mode, after which this fragment
 * navigates up.
 */
package `in`.torvenor.sdk.kyc.offline.ui

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.coroutineScope
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.kyc.R
import `in`.torvenor.sdk.kyc.offline.OkycScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.kyc.LoadingBinding
import viewmodel.OtpViewModel

class OfflineKycFragment : Fragment(R.layout.o_kyc_fragment) {

    private var binding: LoadingBinding? = null

    val torvenorViewModel by activityViewModels<TorvenorViewModel>()
    /**
     * Activity-scoped and built by OtpViewModel.factory, so the nested screens share the same
     * instance whose fields onCreate resets.
     */
    private val offlineViewModel by activityViewModels<OtpViewModel> { OtpViewModel.factory }

    /**
     * Height of the whole device display from system resources; for example, 2000 px gives a 600
     * px top bar normally and 300 px in compact mode.
     */
    private val screenHeight: Int get() = Resources.getSystem().displayMetrics.heightPixels

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears earlier input and flags before the nested screens read them, and sets the resend
        // countdown to 60.
        offlineViewModel.apply {
            isCompact.set(false)
            selectedResult.set(null)
            aadhaarNumber.set("")
            shareCode.set("")
            otp.set("")
            isVerifying.set(false)
            isResendAllowed.set(false)
            isOtpSent.set(false)
            resendCountdown.set(60)
            title.set(getString(R.string.offline_kyc_title))
        }
        // The listener is registered on the activity's fragment manager with this fragment as its
        // lifecycle owner. The bundle is re-sent as "torvenor_result" when the service mode is
        // OKYC and as "offline_ekyc_workflow_result" otherwise, and navigateUp then runs on the
        // main dispatcher.
        requireActivity().supportFragmentManager.setFragmentResultListener("offline_ekyc_result", this) { _, bundle ->
            requireActivity().supportFragmentManager.setFragmentResult(if (torvenorViewModel.config?.serviceMode == TorvenorServiceMode.OKYC) "torvenor_result" else "offline_ekyc_workflow_result", bundle)
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                findNavController().navigateUp()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Callbacks are added here and removed in onStop, so view-model changes only reach the
        // view while the fragment is started.
        offlineViewModel.isCompact.addOnPropertyChangedCallback(backStackListener)
        offlineViewModel.screen.addOnPropertyChangedCallback(screenListener)
    }

    override fun onStop() {
        offlineViewModel.isCompact.removeOnPropertyChangedCallback(backStackListener)
        offlineViewModel.screen.removeOnPropertyChangedCallback(screenListener)
        super.onStop()
    }

    // Resizes the top bar to a smaller share of the screen while in compact mode.
    private val backStackListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                binding?.topBar?.apply {
                    val width = binding?.topBar?.layoutParams?.width
                    // Uses 15% of the screen height when compact and 30% otherwise, keeping the
                    // current width.
                    val height = (screenHeight.toDouble() * (if (offlineViewModel.isCompact.get()) 0.15 else 0.30)).toInt()
                    layoutParams = RelativeLayout.LayoutParams(width!!.toInt(), height)
                }
            }
        }
    }

    // Replaces the nested destination with the one matching the current screen.
    private val screenListener = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                val navController = binding?.fragmentContainer?.let { Navigation.findNavController(it) }
                // Popping the current destination first makes each navigate replace the step
                // rather than stack on it.
                navController?.popBackStack()
                // Any other screen value, null included, shows the Aadhaar destination.
                when (offlineViewModel.screen.get()) {
                    OkycScreen.OTP -> navController?.navigate(R.id.otpFragment)
                    OkycScreen.SHARE_CODE -> {
                        navController?.navigate(R.id.shareCodeFragment)
                        binding?.secondaryContainer?.requestFocus()
                    }
                    else -> navController?.navigate(R.id.aadhaarFragment)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until the binding is set here, the listeners' null-safe calls on it do nothing.
        binding = LoadingBinding.bind(view)
        binding?.viewModel = offlineViewModel

        binding?.topBar?.apply {
            val width = binding?.topBar?.layoutParams?.width
            // Starts at the non-compact 30% height, which matches isCompact being set to false in
            // onCreate.
            val height = (screenHeight.toDouble() * 0.3).toInt()
            layoutParams = RelativeLayout.LayoutParams(width!!.toInt(), height)
        }
    }
}
