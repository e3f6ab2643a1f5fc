package app.kyc

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.coroutineScope
import androidx.navigation.findNavController
import com.torvenor.kyc_offline.OfflineKycActivity
import com.torvenor.kyc_offline.ui.OkycScreen
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import ta.KycLayouts
import ta.KycStrings
import ta.KycViewIds
import app.kyc.binding.LoadingBinding
import za.KycViewModel

class OfflineKycFragment: Fragment(KycLayouts.fragment_offline_kyc) {
    private var binding: LoadingBinding? = null
    val okycViewModel: KycViewModel by activityViewModels { KycViewModel.factory() }
    val torvenorViewModel: TorvenorViewModel by activityViewModels()

    private val layoutObserver = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(
            sender: Observable?,
            propertyId: Int
        ) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                // The header takes a fifth of the screen height, less while compact
                binding?.header?.let {
                    // On a 2000 px tall screen this gives 300 px when compact and 400 px
                    // otherwise.
                    it.layoutParams = RelativeLayout.LayoutParams(binding?.header?.layoutParams!!.width,(getScreenHeight() * if (okycViewModel.isHeaderCompact.get()) 0.15 else 0.2).toInt())
                }
            }
        }
    }

    private val screenObserver = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // Property-change callbacks run on whichever thread called set(), so view work is
            // moved to Main.
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                // Popping first means each screen change replaces the current destination, so the
                // nav back stack never holds more than the latest screen.
                binding?.navHostContainer?.findNavController()?.popBackStack()
                when (okycViewModel.currentScreen.get()) {
                    OkycScreen.OTP -> {
                        sendScreenEvent("Okyc Otp Screen")
                        binding?.navHostContainer?.findNavController()?.navigate(KycViewIds.otp_fragment)
                    }
                    OkycScreen.SHARE_CODE -> {
                        sendScreenEvent("Okyc Share code Screen")
                        binding?.navHostContainer?.findNavController()?.navigate(KycViewIds.share_code_fragment)
                        // Focus is requested right after navigating to the share-code screen.
                        binding?.focusView?.requestFocus()
                    }
                    else -> {
                        sendScreenEvent("Okyc Aadhar Screen")
                        binding?.navHostContainer?.findNavController()?.navigate(KycViewIds.aadhaar_fragment)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val defaultConfig = TorvenorConfig().apply {
            serviceMode = TorvenorServiceMode.OKYC
        }
        // The host must be an OfflineKycActivity, or the cast throws. If it supplies no config, an
        // OKYC-mode default is used.
        torvenorViewModel.config = (requireActivity() as OfflineKycActivity).getConfig() ?: defaultConfig
        torvenorViewModel.documentId = torvenorViewModel.config?.requestId ?: ""
        torvenorViewModel.identifier = torvenorViewModel.config?.userIdentifier ?: ""
        // The view model is activity-scoped and outlives this fragment, so its state is reset
        // here. The OTP timer restarts at 60.
        okycViewModel.isHeaderCompact.set(false)
        okycViewModel.responseData.set(null)
        okycViewModel.aadhaarNumber.set("")
        okycViewModel.otpText.set("")
        okycViewModel.shareCode.set("")
        okycViewModel.isAadhaarValid.set(false)
        okycViewModel.isOtpValid.set(false)
        okycViewModel.isShareCodeValid.set(false)
        okycViewModel.otpTimer.set(60)
        okycViewModel.timerText.set(getString(KycStrings.timer_text))
        // A result posted under "offline_ekyc_result" is forwarded under a key chosen by service
        // mode. It is also returned to the caller as the activity result, and then the activity
        // finishes.
        requireActivity().supportFragmentManager.setFragmentResultListener("offline_ekyc_result", this) { _, bundle ->
            requireActivity().supportFragmentManager.setFragmentResult(if (torvenorViewModel.config?.serviceMode == TorvenorServiceMode.OKYC) "torvenor_result" else "offline_ekyc_workflow_result",bundle)
            val intent = Intent()
            intent.putExtra("okycResponse", bundle)
            intent.putExtra("module", ModuleType.KYC_OFFLINE.toString())
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Observers are attached only between onStart and onStop, so screen and header changes
        // made while stopped are not applied.
        okycViewModel.isHeaderCompact.addOnPropertyChangedCallback(layoutObserver)
        okycViewModel.currentScreen.addOnPropertyChangedCallback(screenObserver)
    }

    override fun onStop() {
        okycViewModel.isHeaderCompact.removeOnPropertyChangedCallback(layoutObserver)
        okycViewModel.currentScreen.removeOnPropertyChangedCallback(screenObserver)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = LoadingBinding.bind(view)?.apply {
            setViewModel(okycViewModel)
        }

        // The starting height uses the full fifth, which matches isHeaderCompact being reset to
        // false in onCreate.
        binding?.header?.let {
            it.layoutParams = RelativeLayout.LayoutParams(
                binding?.header?.layoutParams!!.width,
                (getScreenHeight() * 0.2).toInt()
            )
        }

        // Back press is reported as a cancellation bundle under both "bundle" and "okycResponse",
        // still with RESULT_OK.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent()
                val bundle = bundleOf("message" to "User cancelled by back press", "response_code" to 1010, "error_code" to 1002)
                intent.putExtra("bundle", bundle)
                intent.putExtra("okycResponse", bundle)
                intent.putExtra("module", ModuleType.KYC_OFFLINE.toString())
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().finish()
            }
        })
    }

    fun getBinding() = binding

    fun getScreenHeight() = Resources.getSystem().displayMetrics.heightPixels

    fun sendScreenEvent(screenName: String) {
        val intent = Intent()
        val objectJson = JSONObject()
        objectJson.put("screen", screenName)
        val gatewayEvent = GatewayEvent(objectJson)
        intent.action = "in.torvenor.sdk.gateway.event"
        intent.putExtra("updateGatewayEvent", gatewayEvent.toString())
        // Setting the package limits delivery of this broadcast to receivers in this app.
        intent.setPackage(requireActivity().packageName)
        requireActivity().sendBroadcast(intent)
    }
}
