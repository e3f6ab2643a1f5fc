/*
 * Runs a reverse penny drop UPI flow in a bottom sheet that cannot be dismissed. It reads the
 * launching intent into a view model shared with the activity, fetches mandate details, lists the
 * UPI apps, and launches the chosen app with its payload URI. On return it polls the payment
 * status and reports the outcome to the host activity through the listener, using codes 1103 to
 * 1106. Flow state lives in the view model's fields (response, status, retry and poll counters,
 * defaultMessage), which this fragment both reads and writes while observing its LiveData.
 */
package com.torvenor.digioupi.ui.pennydrop

import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.torvenor.digioupi.R
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.data.model.AvailableUpiApp
import com.torvenor.digioupi.data.model.PaymentStatusResponse
import com.torvenor.digioupi.data.model.ReversePennyDropResponse
import com.torvenor.digioupi.data.remote.ApiResponse
import app.upi.TorvenorFragmentListener
import app.upi.UpiViewModelFactory
import app.upi.createUpiEvents
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import network.ApiClient
import network.ApiStatus
import app.binding.ReversePennyDropBinding
import app.payment.UpiRepository
import app.upi.pennydrop.ReversePennyDropViewModel
import app.upi.pennydrop.UpiAppsAdapter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class TorvenorPennyDropSheet : BottomSheetDialogFragment(R.layout.torvenor_penny_drop_layout) {

    private lateinit var binding: ReversePennyDropBinding
    private lateinit var viewModel: ReversePennyDropViewModel
    private lateinit var pennyDropAdapter: UpiAppsAdapter
    private var listener: TorvenorFragmentListener? = null

    override fun getTheme(): Int = R.style.ThemeOverlay_AppCompat_BottomSheetDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ReversePennyDropBinding.bind(view)
        val apiInterface = ApiClient.apiService()
        val repository = UpiRepository(apiInterface)
        val upiViewModelFactory = UpiViewModelFactory(repository)
        // The view model is scoped to the activity, not the sheet, so its state and intentReceived
        // flag survive the sheet being recreated.
        viewModel = ViewModelProvider(requireActivity(), upiViewModelFactory)[ReversePennyDropViewModel::class.java]
        binding.lifecycleOwner = view.findViewTreeLifecycleOwner()
        binding.setViewModel(viewModel)
        binding.loaderLayout.setViewModel(viewModel)
        binding.summaryContent.setViewModel(viewModel)
        // With back press and outside taps disabled, the sheet ends only through the listener
        // callbacks.
        isCancelable = false
        // Throws ClassCastException if the host activity does not implement TorvenorFragmentListener.
        listener = activity as TorvenorFragmentListener
        // The adapter must be built before observing, because the upiAppsLiveData observer calls
        // setApps on the lateinit pennyDropAdapter and would throw if it were still unset.
        initPayment()
        setupAdapter(emptyList())
        observeViewModel()
    }

    private fun initPayment() {
        // The intent is parsed only once per view model; on later views the stored response is
        // kept.
        if (!viewModel.intentReceived) viewModel.response =
            viewModel.handleIntent(requireActivity().intent)
        // Only a fresh INIT response starts the detail fetch, with retry disabled meanwhile.
        if (viewModel.response?.status == ApiStatus.INIT) {
            viewModel.retryEnabled.set(false)
            viewModel.fetchNachStatus()
        }
    }

    private fun observeViewModel() {
        // An empty app list ends the flow at once through onCancel with code 1106.
        viewModel.upiAppsLiveData.observe(viewLifecycleOwner, { list ->
            if (list.isNotEmpty()) {
                pennyDropAdapter.setApps(list)
            } else {
                Log.e("TorvenorError", "upi app not found")
                listener?.onCancel(viewModel.buildResponse("UPI app not found", 1106))
            }
        })


        viewModel.selectedAppLiveData.observe(viewLifecycleOwner, { app ->
            if (viewModel.appLaunchPending.get()) {
                viewModel.appLaunchPending.set(false)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(app.upi_payload_intent)
                intent.setPackage(app.package_name)
                // A null result means no activity in that package handles the payload URI, which
                // is reported as the app not being logged in through an event, a toast and a log,
                // without launching.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    // STARTED marks a launch so resultLauncher knows to poll when the app returns.
                    viewModel.response = ApiResponse.started()
                    resultLauncher.launch(intent)
                } else {
                    TorvenorCallback.register().onEvent(
                        createUpiEvents(
                            app.app_name.toString(),
                            "${app.app_name} not logged in "
                        ),
                        requireContext()
                    )
                    Toast.makeText(
                        requireActivity(),
                        "${app.app_name} not logged in",
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("TorvenorError", "${app.app_name} not logged in ")
                }

            }
        })

        viewModel.responseLiveData.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                ApiStatus.ERROR -> {
                    // Past the retry limit the last defaultMessage is sent to the host through
                    // onFailure with 1104, and no icon refresh happens.
                    if (viewModel.retryCount > viewModel.maxRetries) {
                        showErrorMessage()
                    } else {
                        var message: String?
                        when (response.code) {
                            // Code 0 is treated as a connectivity failure; its message is only
                            // logged. Codes not matched below change nothing here apart from the
                            // icon refresh.
                            0 -> {
                                viewModel.defaultMessage.set("Please check your internet connection.")
                                viewModel.response = ApiResponse.error(null,null)
                                message =response.message
                                Log.e("TorvenorError", "onError $message")
                            }
                            500 -> {
                                message = response.message
                                viewModel.defaultMessage.set("$message")
                                viewModel.response = ApiResponse.error(null,null)
                            }
                            502 -> {
                                viewModel.defaultMessage.set("We are facing issue. Please retry again")
                                viewModel.response = ApiResponse.error(null,null)
                            }
                            503 -> {
                                viewModel.defaultMessage.set("Please retry in sometime.")
                                viewModel.response = ApiResponse.error(null,null)
                            }
                            504 -> {
                                viewModel.defaultMessage.set("Time out connection taking too long. Please retry")
                                viewModel.response = ApiResponse.error(null,null)
                            }
                            404-> {
                                // A 404 after RETURNED means the status is not ready yet, so
                                // polling repeats until pollCount reaches maxRetries. At that
                                // point status becomes UNKNOWN and the host gets onFailure after
                                // the delay.
                                if (viewModel.response?.status == ApiStatus.RETURNED){
                                    if (viewModel.pollCount < viewModel.maxRetries){
                                        viewModel.pollStatus()
                                    } else if (viewModel.pollCount >= viewModel.maxRetries) {
                                        viewModel.defaultMessage.set("${response.message}")
                                        viewModel.status.set("UNKNOWN")
                                        scheduleResult()
                                    }
                                } else {
                                    viewModel.defaultMessage.set("${response.message}")
                                    viewModel.response = ApiResponse.error(null,null)
                                }
                            }
                            // The server message becomes the status, so for example "Mandate
                            // Expired" is reported as "Transaction mandate expired" with 1104.
                            403-> {
                                viewModel.defaultMessage.set("${response.message}")
                                viewModel.response = ApiResponse.error(null,null)
                                viewModel.status.set("${response.message}")
                                scheduleResult() }
                        }
                        // Reached for every handled error below the limit; the cross is shown
                        // unless status already reads success.
                        refreshStatusIcon()
                    }
                }

                ApiStatus.SUCCESS -> {
                    viewModel.retryCount = 0
                    // The payload type tells mandate details apart from a payment status result.
                    // Any other type is ignored.
                    when(response.data){
                        is ReversePennyDropResponse -> {
                            val data = response.data as ReversePennyDropResponse
                            binding.setResponse(data)
                            binding.summaryContent.setResponse(data)
                            // A SUCCESS response also lets resultLauncher poll after the UPI app
                            // returns.
                            viewModel.response = ApiResponse.success(null,null)
                            viewModel.buildAvailableApps(data, requireContext())
                        }
                        is PaymentStatusResponse ->{
                            val data = response.data as PaymentStatusResponse
                            // A state of "SUCCESS" shows the check icon and leads to onComplete;
                            // any other state shows the cross and leads to onFailure.
                            viewModel.status.set(data.state)
                            refreshStatusIcon()
                            scheduleResult()
                        }
                    }
                }

                else -> {}
            }
        }

        // A tap on the close icon reports the transaction as cancelled with code 1105.
        viewModel.cancelled.observe(viewLifecycleOwner) {
            listener?.onCancel(viewModel.buildResponse("Transaction cancelled", 1105))
        }
    }

    private fun setupAdapter(availableUpiApps: List<AvailableUpiApp>?) {
        // A null list becomes empty. The same instance is stored in pennyDropAdapter for later
        // setApps calls.
        binding.recyclerView.adapter = UpiAppsAdapter(availableUpiApps.orEmpty(), viewModel).also { pennyDropAdapter = it }
    }

    // Reports the final transaction state to the host after a short delay.
    private fun scheduleResult() {
        // The coroutine is tied to the fragment's lifecycle, so if the sheet is destroyed within
        // the 3 s, no result is reported. Each call launches its own delayed report.
        lifecycleScope.launch {
            delay(3000)
            // Case-insensitive, so "SUCCESS" gives onComplete with "Transaction success" and 1103;
            // every other state, including UNKNOWN or a 403 message, goes to onFailure with 1104.
            if (viewModel.status.get().equals("success", ignoreCase = true)) {
                // A null status fails the test, giving onFailure with "Transaction null".
                listener?.onComplete(
                    viewModel.buildResponse(
                        "Transaction ${viewModel.status.get()?.lowercase(
                            Locale.ROOT
                        )}", 1103
                    )
                )
            } else {
                listener?.onFailure(
                    viewModel.buildResponse(
                        "Transaction ${viewModel.status.get()?.lowercase(
                            Locale.ROOT
                        )}", 1104
                    )
                )
            }
        }
    }

    // On return from the UPI app, poll the payment status if a payment was started.
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            viewModel.retryEnabled.set(true)
            // The activity result code and data are ignored. Only a STARTED or SUCCESS response
            // moves to PENDING and starts polling.
            if (viewModel.response?.status == ApiStatus.STARTED || viewModel.response?.status == ApiStatus.SUCCESS) {
                viewModel.response = ApiResponse.pending()
                viewModel.pollStatus()
            }
        }

    private fun refreshStatusIcon() {
        // Uses the same case-insensitive test as scheduleResult, so the icon agrees with the
        // reported outcome.
        val icon = if (viewModel.status.get().equals("success", ignoreCase = true)) {
            R.drawable.ic_animated_check
        } else {
            R.drawable.ic_animated_cross
        }
        binding.summaryContent.thirdIcon.setImageResource(icon)
        val drawable = binding.summaryContent.thirdIcon.drawable
        // The inflated drawable may be the compat or the platform animated class, so each is
        // started on its own type; any other drawable stays static.
        when (drawable) {
            is AnimatedVectorDrawableCompat -> drawable.start()
            is AnimatedVectorDrawable -> drawable.start()
        }
    }

    private fun showErrorMessage() {
        // A null defaultMessage is sent as the text "null", because it is built by string
        // interpolation.
        listener?.onFailure(
            viewModel.buildResponse(
                "${viewModel.defaultMessage.get()}", 1104)
        )
    }
}
