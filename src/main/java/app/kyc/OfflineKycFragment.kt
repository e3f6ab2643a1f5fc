/*
 * Runs the offline KYC module inside its host activity. It loads the activity's config into the
 * shared gateway view model and resets the activity-scoped OTP view model. While started, it
 * watches that model to resize the header and to swap the child screen. Results come back through
 * fragment result listeners or the back press, and each of these paths sets RESULT_OK on the
 * activity and finishes it.
 */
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
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.kyc.offline.OkycScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import okyc.R
import app.ui.kyc.LoadingBinding
import viewmodel.OtpViewModel

class OfflineKycFragment: Fragment(R.layout.o_kyc_fragment) {
    private var binding: LoadingBinding? = null
    /**
     * Activity-scoped, so field values outlive this fragment; onCreate clears them for a fresh
     * run.
     */
    val okycViewModel: OtpViewModel by activityViewModels { OtpViewModel.factory }
    val torvenorViewModel: TorvenorViewModel by activityViewModels()

    /**
     * Runs whenever isCompact changes, and only while started, because it is added in onStart and
     * removed in onStop.
     */
    private val layoutObserver = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(
            sender: Observable?,
            propertyId: Int
        ) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                // The header takes a fifth of the screen height, less while compact
                binding?.topBar?.let {
                    // Keeps the current width and changes only the height. With a 2400 px screen
                    // this is 360 px when compact and 480 px otherwise. The non-null assertion
                    // throws if the bar has no layout params yet.
                    it.layoutParams = RelativeLayout.LayoutParams(binding?.topBar?.layoutParams!!.width,(getScreenHeight() * if (okycViewModel.isCompact.get()) 0.15 else 0.2).toInt())
                }
            }
        }
    }

    /**
     * Maps each value of the screen field to one child destination.
     */
    private val screenObserver = object: Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                // Pops first so the new destination replaces the current one instead of stacking
                // on top of it.
                binding?.fragmentContainer?.findNavController()?.popBackStack()
                // Any value other than OTP or SHARE_CODE, null included, falls to the Aadhaar
                // screen.
                when (okycViewModel.screen.get()) {
                    OkycScreen.OTP -> {
                        sendScreenEvent("Okyc Otp Screen")
                        binding?.fragmentContainer?.findNavController()?.navigate(R.id.otpFragment)
                    }
                    OkycScreen.SHARE_CODE -> {
                        sendScreenEvent("Okyc Share code Screen")
                        binding?.fragmentContainer?.findNavController()?.navigate(R.id.shareCodeFragment)
                        binding?.secondaryContainer?.requestFocus()
                    }
                    else -> {
                        sendScreenEvent("Okyc Aadhar Screen")
                        binding?.fragmentContainer?.findNavController()?.navigate(R.id.aadhaarFragment)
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
        // Falls back to a default config in OKYC mode when the activity provides none. The id and
        // identifier then default to empty strings.
        torvenorViewModel.config = (requireActivity() as OfflineKycActivity).getConfig() ?: defaultConfig
        torvenorViewModel.documentId = torvenorViewModel.config?.requestId ?: ""
        torvenorViewModel.identifier = torvenorViewModel.config?.userIdentifier ?: ""
        okycViewModel.isCompact.set(false)
        okycViewModel.selectedResult.set(null)
        okycViewModel.aadhaarNumber.set("")
        okycViewModel.otp.set("")
        okycViewModel.shareCode.set("")
        okycViewModel.isVerifying.set(false)
        okycViewModel.isResendAllowed.set(false)
        okycViewModel.isOtpSent.set(false)
        // The resend countdown starts again at 60 on each creation.
        okycViewModel.resendCountdown.set(60)
        okycViewModel.title.set(getString(R.string.offline_kyc_title))
        // Passes the child flow's result on under a key chosen by service mode. It then returns
        // the same bundle to the caller as "okycResponse" and closes the activity.
        requireActivity().supportFragmentManager.setFragmentResultListener("offline_ekyc_result", this) { _, bundle ->
            requireActivity().supportFragmentManager.setFragmentResult(if (torvenorViewModel.config?.serviceMode == TorvenorServiceMode.OKYC) "torvenor_result" else "offline_ekyc_workflow_result",bundle)
            val intent = Intent()
            intent.putExtra("okycResponse", bundle)
            intent.putExtra("module", ModuleType.KYC_OFFLINE.toString())
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
        // The page driver's close (the cancel in its back dialog) ends the module as back does.
        requireActivity().supportFragmentManager.setFragmentResultListener("torvenor_result", this) { _, bundle ->
            finishModule(bundle)
        }
    }

    /**
     * The callbacks are paired with onStop, so they are added at most once per start and do not
     * fire after stop.
     */
    override fun onStart() {
        super.onStart()
        okycViewModel.isCompact.addOnPropertyChangedCallback(layoutObserver)
        okycViewModel.screen.addOnPropertyChangedCallback(screenObserver)
    }

    override fun onStop() {
        okycViewModel.isCompact.removeOnPropertyChangedCallback(layoutObserver)
        okycViewModel.screen.removeOnPropertyChangedCallback(screenObserver)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = LoadingBinding.bind(view)?.apply {
            setViewModel(okycViewModel)
        }

        // Sets the initial non-compact height, 0.2 of the screen, which matches isCompact being
        // reset to false in onCreate.
        binding?.topBar?.let {
            it.layoutParams = RelativeLayout.LayoutParams(
                binding?.topBar?.layoutParams!!.width,
                (getScreenHeight() * 0.2).toInt()
            )
        }

        // Bound to the view lifecycle and enabled from the start, so back always ends the module
        // while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A back press still ends with RESULT_OK; the cancel shows only in the bundle's
                // codes.
                finishModule(bundleOf("message" to "User cancelled by back press", "response_code" to 1010, "error_code" to 1002))
            }
        })
    }

    /**
     * Stores the same bundle under both "bundle" and "okycResponse" so the caller can read either
     * key.
     */
    private fun finishModule(bundle: Bundle) {
        val intent = Intent()
        intent.putExtra("bundle", bundle)
        intent.putExtra("okycResponse", bundle)
        intent.putExtra("module", ModuleType.KYC_OFFLINE.toString())
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    fun getBinding() = binding

    /**
     * Uses the system display metrics, which give the full display height in pixels rather than
     * this window's height.
     */
    fun getScreenHeight() = Resources.getSystem().displayMetrics.heightPixels

    fun sendScreenEvent(screenName: String) {
        val intent = Intent()
        val objectJson = JSONObject()
        objectJson.put("screen", screenName)
        val gatewayEvent = GatewayEvent(objectJson)
        intent.action = "in.torvenor.sdk.gateway.event"
        intent.putExtra("updateGatewayEvent", gatewayEvent.toString())
        // Restricting the broadcast to this app's package means only receivers in the same app get
        // the screen event.
        intent.setPackage(requireActivity().packageName)
        requireActivity().sendBroadcast(intent)
    }
}
